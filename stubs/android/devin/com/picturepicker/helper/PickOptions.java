// Stand-in for the picture picker's options (devin.com.picturepicker.helper.PickOptions).
package devin.com.picturepicker.helper;

import java.io.Serializable;

public class PickOptions implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean multiMode;
    public int pickMaxCount = 1;
    public boolean showCamera;

    public static class Builder {
        private final PickOptions options = new PickOptions();

        public Builder setMultiMode(boolean multiMode) {
            options.multiMode = multiMode;
            return this;
        }

        public Builder setPickMaxCount(int count) {
            options.pickMaxCount = count;
            return this;
        }

        /** 系统相册自带预览，此项不再单独处理 */
        public Builder setCanPreviewImg(boolean canPreview) {
            // This stub drops the argument, unlike the library's builder, which keeps it in the
            // built options.
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            options.showCamera = showCamera;
            return this;
        }

        public PickOptions build() {
            return options;
        }
    }
}
