/*
 * Binds the recent_file_item layout to five nullable values: two click listeners, a name, an
 * SvgFile and a position. It uses the same dirty-mask cycle as FileItemBinding: each setter sets
 * one bit under a lock and requests a rebind, and executeBindings copies and clears the mask. Each
 * pass then updates the label text and rebinds the two click handlers through static
 * RecentFilesAdapter methods. Here bit 0x20 means a full refresh, and there are no visibility
 * toggles. Because the bit numbers differ from FileItemBinding's, masks cannot be carried over
 * between the two classes.
 */
package velvovan.svgtopngconverter.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import velvovan.svgtopngconverter.R;
import velvovan.svgtopngconverter.adapters.RecentFilesAdapter;
import velvovan.svgtopngconverter.model.SvgFile;
import velvovan.svgtopngconverter.ui.SquareImageView;

public class RecentFileItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * mapBindings fills 6 slots: the four tagged views take 0 to 3, and the two views found by id
     * take 4 and 5.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.svg_preview, 4);
        sViewsWithIds.put(R.id.unlockMoreRecentFiles, 5);
    }
    // views
    @NonNull
    public final android.widget.TextView layerLabel;
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The inner LinearLayout in slot 1 receives the row click listener, while the root in slot 0
     * is bound to nothing.
     */
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    public final android.widget.ImageButton moreButton;
    @NonNull
    public final SquareImageView svgPreview;
    @NonNull
    public final RelativeLayout unlockMoreRecentFiles;
    // variables
    private RecentFilesAdapter.OnItemClickListener mFileItemClick;
    private RecentFilesAdapter.OnItemClickListener mMoreClick;
    private String mName;
    private SvgFile mSvgFile;
    private Integer mPosition;

    public RecentFileItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.layerLabel = (android.widget.TextView) bindings[2];
        this.layerLabel.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.moreButton = (android.widget.ImageButton) bindings[3];
        this.moreButton.setTag(null);
        // svgPreview and unlockMoreRecentFiles are only looked up by id, and nothing in
        // executeBindings writes to them.
        this.svgPreview = (velvovan.svgtopngconverter.ui.SquareImageView) bindings[4];
        this.unlockMoreRecentFiles = (android.widget.RelativeLayout) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 alone passes every mask tested in executeBindings (0x24, 0x39 and 0x3a), so one
            // pass redraws all bound views.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1 and 6 have no case here, so setting them returns false. Each remaining case
        // matches the id its setter passes to notifyPropertyChanged.
        switch (variableId) {
            case 2 :
                setFileItemClick((RecentFilesAdapter.OnItemClickListener) variable);
                break;
            case 3 :
                setMoreClick((RecentFilesAdapter.OnItemClickListener) variable);
                break;
            case 4 :
                setName((String) variable);
                break;
            case 5 :
                setPosition((Integer) variable);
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
     * Setters never compare with the old value, so every call marks its bit dirty and requests a
     * rebind, even when the value is unchanged.
     */
    public void setFileItemClick(@Nullable RecentFilesAdapter.OnItemClickListener FileItemClick) {
        this.mFileItemClick = FileItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public RecentFilesAdapter.OnItemClickListener getFileItemClick() {
        return this.mFileItemClick;
    }
    public void setMoreClick(@Nullable RecentFilesAdapter.OnItemClickListener MoreClick) {
        this.mMoreClick = MoreClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public RecentFilesAdapter.OnItemClickListener getMoreClick() {
        return this.mMoreClick;
    }
    public void setName(@Nullable String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public String getName() {
        return this.mName;
    }
    /**
     * svgFile's bit 0x8 feeds both click bindings, because each adapter call receives the file
     * along with its listener.
     */
    public void setSvgFile(@Nullable SvgFile SvgFile) {
        this.mSvgFile = SvgFile;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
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
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public Integer getPosition() {
        return this.mPosition;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and cleared under the lock, so bits a setter sets after this block
        // survive for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fileItemClick
        final RecentFilesAdapter.OnItemClickListener fileItemClick = mFileItemClick;
        // moreClick
        final RecentFilesAdapter.OnItemClickListener moreClick = mMoreClick;
        // name
        final String name = mName;
        // svgFile
        final SvgFile svgFile = mSvgFile;
        // position
        final Integer position = mPosition;

        // 0x24 is name's 0x4 plus the full-refresh 0x20.
        if ((dirtyFlags & 0x24L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.layerLabel, name);
        }
        // 0x39 = 0x20 | 0x10 | 0x8 | 0x1. For example, setSvgFile(f) sets 0x8, so both click
        // bindings run but the label does not, since 0x8 & 0x24 is 0.
        if ((dirtyFlags & 0x39L) != 0) {

            RecentFilesAdapter.setItemClick(this.mboundView1, fileItemClick, svgFile, position);
        }
        // 0x3a replaces fileItemClick's 0x1 with moreClick's 0x2 and keeps the svgFile, position
        // and full-refresh bits.
        if ((dirtyFlags & 0x3aL) != 0) {

            RecentFilesAdapter.setMoreClick(this.moreButton, moreClick, svgFile, position);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fileItemClick
        flag 1 (0x2L): moreClick
        flag 2 (0x4L): name
        flag 3 (0x8L): svgFile
        flag 4 (0x10L): position
        flag 5 (0x20L): null
    flag mapping end*/
    @NonNull
    public static RecentFileItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Overloads that take no component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RecentFileItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<RecentFileItemBinding>inflate(inflater, velvovan.svgtopngconverter.R.layout.recent_file_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RecentFileItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RecentFileItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout with no parent, then validates the root through bind.
        return bind(inflater.inflate(velvovan.svgtopngconverter.R.layout.recent_file_item, null, false), bindingComponent);
    }
    @NonNull
    public static RecentFileItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RecentFileItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag is not this layout's marker, or is null, is rejected with a
        // RuntimeException.
        if (!"layout/recent_file_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecentFileItemBinding(bindingComponent, view);
    }
}
