package android.databinding;

/**
 * The binding component that a data-binding build generates. The app's bindings use no binding
 * adapter instances, so it has no members.
 */
public interface DataBindingComponent {
}
