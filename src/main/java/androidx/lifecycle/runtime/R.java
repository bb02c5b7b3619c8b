package androidx.lifecycle.runtime;

/**
 * 运行时资源引用占位，保留源码包中的资源 ID 定义。
 */
public final class R {
    private R() {
    }

    /**
     * 资源 ID 引用。
     */
    public static final class id {
        private id() {
        }

        /** view_tree_lifecycle_owner 资源 ID */
        public static final int view_tree_lifecycle_owner = 2131363600;
    }
}
