// Stand-in for the picture picker's picture bean (devin.com.picturepicker.javabean.PictureItem).
package devin.com.picturepicker.javabean;

import java.io.Serializable;
import java.util.Objects;

public class PictureItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String pictureAbsPath;
    public long pictureSize;
    public String pictureName;

    @Override
    public boolean equals(Object o) {
        return o instanceof PictureItem && Objects.equals(pictureAbsPath, ((PictureItem) o).pictureAbsPath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pictureAbsPath);
    }
}
