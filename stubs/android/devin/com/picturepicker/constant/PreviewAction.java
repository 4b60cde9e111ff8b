// Stand-in for the picture picker's preview modes (devin.com.picturepicker.constant.PreviewAction).
package devin.com.picturepicker.constant;

public enum PreviewAction {
    PREVIEW_DELETE
}
