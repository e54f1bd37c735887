/*
 * Binds the file_item layout's views to seven nullable values: two click listeners, a name, an
 * SvgFile, a position, and saved and cropped flags. Each setter stores its value, sets its own bit
 * in a shared dirty mask under a lock, and asks for a rebind. executeBindings later copies and
 * clears that mask and updates only the views whose inputs changed. Bit 0x80 means a full refresh
 * and is set by invalidateAll, so the first pass after construction writes every bound view.
 * Instances come from the static inflate and bind helpers, which accept only a root carrying this
 * layout's tag.
 */
package velvovan.svgtopngconverter.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.adapters.SharedFilesAdapter;
import velvovan.svgtopngconverter.adapters.SharedFilesAdapter.OnItemClickListener;
import velvovan.svgtopngconverter.model.SvgFile;
import velvovan.svgtopngconverter.ui.SquareImageView;

public class FileItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * There are no included sub-layouts. sViewsWithIds maps the two views that are found by
     * resource id to slots 6 and 7 of the array that mapBindings fills; the six tagged views take
     * slots 0 to 5.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.svg_preview, 6);
        sViewsWithIds.put(R.id.unlockMoreRecentFiles, 7);
    }
    // views
    @NonNull
    public final android.widget.ImageView cropIcon;
    @NonNull
    public final ImageView imageWasSaved;
    @NonNull
    public final android.widget.TextView layerLabel;
    /**
     * The root (slot 0) and the inner container (slot 1) stay private. The container receives the
     * row click listener in executeBindings.
     */
    private final android.widget.RelativeLayout mboundView0;
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    public final android.widget.ImageButton moreButton;
    @NonNull
    public final SquareImageView svgPreview;
    @NonNull
    public final RelativeLayout unlockMoreRecentFiles;
    // variables
    private OnItemClickListener mFileItemClick;
    /**
     * Each variable below is written only by its setter and read by executeBindings, and null is
     * accepted for every one.
     */
    private Boolean mSaved;
    private OnItemClickListener mMoreClick;
    private String mName;
    private SvgFile mSvgFile;
    private Integer mPosition;
    private Boolean mCropped;

    /**
     * Pulls the views out of the inflated tree, clears the binding tags on the six tagged views,
     * stores this binding on the root and schedules a full first bind.
     */
    public FileItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.cropIcon = (android.widget.ImageView) bindings[2];
        this.cropIcon.setTag(null);
        this.imageWasSaved = (android.widget.ImageView) bindings[3];
        this.imageWasSaved.setTag(null);
        this.layerLabel = (android.widget.TextView) bindings[4];
        this.layerLabel.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.moreButton = (android.widget.ImageButton) bindings[5];
        this.moreButton.setTag(null);
        // svgPreview and unlockMoreRecentFiles were found by id rather than by tag, so they have
        // no binding tag to clear, and executeBindings never writes to them.
        this.svgPreview = (velvovan.svgtopngconverter.ui.SquareImageView) bindings[6];
        this.unlockMoreRecentFiles = (android.widget.RelativeLayout) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning instead of OR-ing drops any pending single-variable bits. That is
            // harmless, because 0x80 alone matches every mask tested in executeBindings and so
            // redraws all bound views.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the full-refresh 0x80, means executeBindings still has work
            // to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each case number is the same id its setter passes to notifyPropertyChanged. An unknown
        // id returns false and changes nothing, and a value of the wrong type fails at the cast.
        switch (variableId) {
            case 1 :
                setCropped((Boolean) variable);
                break;
            case 2 :
                setFileItemClick((OnItemClickListener) variable);
                break;
            case 3 :
                setMoreClick((OnItemClickListener) variable);
                break;
            case 4 :
                setName((String) variable);
                break;
            case 5 :
                setPosition((Integer) variable);
                break;
            case 6 :
                setSaved((Boolean) variable);
                break;
            case 7 :
                setSvgFile((SvgFile) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows the same order: store the field, set its bit under the lock, notify
     * observers of that property id, then request a rebind. The pass that runs later therefore
     * sees both the new value and its bit.
     */
    public void setFileItemClick(@Nullable OnItemClickListener FileItemClick) {
        this.mFileItemClick = FileItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public OnItemClickListener getFileItemClick() {
        return this.mFileItemClick;
    }
    public void setSaved(@Nullable Boolean Saved) {
        this.mSaved = Saved;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public Boolean getSaved() {
        return this.mSaved;
    }
    public void setMoreClick(@Nullable OnItemClickListener MoreClick) {
        this.mMoreClick = MoreClick;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public OnItemClickListener getMoreClick() {
        return this.mMoreClick;
    }
    public void setName(@Nullable String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public String getName() {
        return this.mName;
    }
    public void setSvgFile(@Nullable SvgFile SvgFile) {
        this.mSvgFile = SvgFile;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public SvgFile getSvgFile() {
        return this.mSvgFile;
    }
    public void setPosition(@Nullable Integer Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public Integer getPosition() {
        return this.mPosition;
    }
    /**
     * Setters never compare with the old value, so even setting the same cropped value again marks
     * bit 0x40 and causes a rebind.
     */
    public void setCropped(@Nullable Boolean Cropped) {
        this.mCropped = Cropped;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public Boolean getCropped() {
        return this.mCropped;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed under the lock, and the fields are read after that. A
        // setter that runs during this pass sets a fresh bit and schedules another pass instead of
        // being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fileItemClick
        final OnItemClickListener fileItemClick = mFileItemClick;
        // svgFile
        final SvgFile svgFile = mSvgFile;
        // saved
        final Boolean saved = mSaved;
        // moreClick
        final OnItemClickListener moreClick = mMoreClick;
        // name
        final String name = mName;
        // position
        final Integer position = mPosition;
        // cropped
        final Boolean cropped = mCropped;
        // Both visibilities start at 0, which equals View.VISIBLE, so a null saved or cropped
        // value leaves its icon shown.
        int savedVisibility = 0;
        int croppedVisibility = 0;

        // 0x82 is saved's bit 0x2 plus the full-refresh bit 0x80. For example, setSaved(true)
        // followed by a pass gives VISIBLE, and setSaved(false) gives GONE.
        if ((dirtyFlags & 0x82L) != 0) {

                if (saved != null && saved) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
                if (saved != null) {
                    savedVisibility = saved ? View.VISIBLE : View.GONE;
            }
        }
        // 0xc0 combines cropped's bit 0x40 with 0x80, and the same true-to-VISIBLE, false-to-GONE
        // rule applies to the crop icon.
        if ((dirtyFlags & 0xc0L) != 0) {

                if (cropped != null && cropped) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
                if (cropped != null) {
                    croppedVisibility = cropped ? View.VISIBLE : View.GONE;
            }
        }
        // Each icon is written under the same mask that computed its value, so an icon whose flag
        // did not change is left alone.
        if ((dirtyFlags & 0xc0L) != 0) {

            this.cropIcon.setVisibility(croppedVisibility);
        }
        if ((dirtyFlags & 0x82L) != 0) {

            this.imageWasSaved.setVisibility(savedVisibility);
        }
        // 0x88 is name's bit plus the full-refresh bit; a null name is passed straight through to
        // the text adapter.
        if ((dirtyFlags & 0x88L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.layerLabel, name);
        }
        // 0xb1 = 0x80 | 0x20 | 0x10 | 0x1. The row click is rebound when the listener, svgFile or
        // position changes, because the adapter method takes all three together; for example,
        // setPosition(3) alone sets 0x20 and reaches this call.
        if ((dirtyFlags & 0xb1L) != 0) {

            SharedFilesAdapter.setItemClick(this.mboundView1, fileItemClick, svgFile, position);
        }
        // 0xb4 uses moreClick's 0x4 in place of 0x1, so the more button is rebound on moreClick,
        // svgFile, position or a full refresh.
        if ((dirtyFlags & 0xb4L) != 0) {

            SharedFilesAdapter.setMoreClick(this.moreButton, moreClick, svgFile, position);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fileItemClick
        flag 1 (0x2L): saved
        flag 2 (0x4L): moreClick
        flag 3 (0x8L): name
        flag 4 (0x10L): svgFile
        flag 5 (0x20L): position
        flag 6 (0x40L): cropped
        flag 7 (0x80L): null
        flag 8 (0x100L): android.view.View.GONE
        flag 9 (0x200L): android.view.View.VISIBLE
        flag 10 (0x400L): android.view.View.GONE
        flag 11 (0x800L): android.view.View.VISIBLE
    flag mapping end*/
    @NonNull
    public static FileItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Overloads that take no component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FileItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FileItemBinding>inflate(inflater, velvovan.svgtopngconverter.R.layout.file_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FileItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FileItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout without a parent and then checks its root tag through bind.
        return bind(inflater.inflate(velvovan.svgtopngconverter.R.layout.file_item, null, false), bindingComponent);
    }
    @NonNull
    public static FileItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FileItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged with this layout's marker is accepted. Any other view, including one
        // with a null tag, throws instead of being wrapped in the wrong binding.
        if (!"layout/file_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FileItemBinding(bindingComponent, view);
    }
}
