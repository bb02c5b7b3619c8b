package androidx.recyclerview;

/**
 * RecyclerView 资源引用占位，保留源码包中的资源 ID 定义。
 */
public final class R {
    private R() {
    }

    /**
     * 属性资源 ID 引用。
     */
    public static final class attr {
        private attr() {
        }

        /** fastScrollEnabled 属性 */
        public static final int fastScrollEnabled = 2130969198;
        /** fastScrollHorizontalThumbDrawable 属性 */
        public static final int fastScrollHorizontalThumbDrawable = 2130969199;
        /** fastScrollHorizontalTrackDrawable 属性 */
        public static final int fastScrollHorizontalTrackDrawable = 2130969200;
        /** fastScrollVerticalThumbDrawable 属性 */
        public static final int fastScrollVerticalThumbDrawable = 2130969201;
        /** fastScrollVerticalTrackDrawable 属性 */
        public static final int fastScrollVerticalTrackDrawable = 2130969202;
        /** layoutManager 属性 */
        public static final int layoutManager = 2130969394;
        /** recyclerViewStyle 属性 */
        public static final int recyclerViewStyle = 2130969778;
        /** reverseLayout 属性 */
        public static final int reverseLayout = 2130969791;
        /** spanCount 属性 */
        public static final int spanCount = 2130969916;
        /** stackFromEnd 属性 */
        public static final int stackFromEnd = 2130969994;
    }

    /**
     * 尺寸资源 ID 引用。
     */
    public static final class dimen {
        private dimen() {
        }

        /** fastscroll_default_thickness 尺寸 */
        public static final int fastscroll_default_thickness = 2131165381;
        /** fastscroll_margin 尺寸 */
        public static final int fastscroll_margin = 2131165382;
        /** fastscroll_minimum_range 尺寸 */
        public static final int fastscroll_minimum_range = 2131165383;
        /** item_touch_helper_max_drag_scroll_per_frame 尺寸 */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165406;
        /** item_touch_helper_swipe_escape_max_velocity 尺寸 */
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165407;
        /** item_touch_helper_swipe_escape_velocity 尺寸 */
        public static final int item_touch_helper_swipe_escape_velocity = 2131165408;
    }

    /**
     * Item 资源 ID 引用。
     */
    public static final class id {
        private id() {
        }

        /** item_touch_helper_previous_elevation 资源 ID */
        public static final int item_touch_helper_previous_elevation = 2131362581;
    }

    /**
     * 样式属性数组及其索引。
     */
    public static final class styleable {
        private styleable() {
        }

        /** RecyclerView 样式属性 */
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969394, 2130969791, 2130969916, 2130969994};
        /** RecyclerView_android_clipToPadding 属性索引 */
        public static final int RecyclerView_android_clipToPadding = 1;
        /** RecyclerView_android_descendantFocusability 属性索引 */
        public static final int RecyclerView_android_descendantFocusability = 2;
        /** RecyclerView_android_orientation 属性索引 */
        public static final int RecyclerView_android_orientation = 0;
        /** RecyclerView_fastScrollEnabled 属性索引 */
        public static final int RecyclerView_fastScrollEnabled = 3;
        /** RecyclerView_fastScrollHorizontalThumbDrawable 属性索引 */
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        /** RecyclerView_fastScrollHorizontalTrackDrawable 属性索引 */
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        /** RecyclerView_fastScrollVerticalThumbDrawable 属性索引 */
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        /** RecyclerView_fastScrollVerticalTrackDrawable 属性索引 */
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        /** RecyclerView_layoutManager 属性索引 */
        public static final int RecyclerView_layoutManager = 8;
        /** RecyclerView_reverseLayout 属性索引 */
        public static final int RecyclerView_reverseLayout = 9;
        /** RecyclerView_spanCount 属性索引 */
        public static final int RecyclerView_spanCount = 10;
        /** RecyclerView_stackFromEnd 属性索引 */
        public static final int RecyclerView_stackFromEnd = 11;
    }
}
