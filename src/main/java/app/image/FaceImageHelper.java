package app.image;

import android.content.Context;
import android.widget.ImageView;

import app.common.base.module.util.StringUtils;
import app.record.sdk.config.ApiConstants;
import app.live.sdk.image.callback.ImageLoadCallback;
import app.support.text.builder.LogBuilder;

import com.netease.ccrecordlivesdk.R;

import java.lang.reflect.Field;

public class FaceImageHelper extends ImageLoaderManager {

    public static void displayFace(Context context, ImageView imageView, String imageKey, int shapeType) {
        String baseUrl = ApiConstants.imageBaseUrl;
        // A full URL takes priority over shapeType, so an absolute key is never looked up as a
        // bundled face. Any shapeType other than 0, 1 or 2 leaves the view unchanged.
        if (StringUtils.isNotEmpty(imageKey) && (imageKey.startsWith("http://") || imageKey.startsWith("https://"))) {
            displayUrl(imageView, baseUrl, imageKey, null, true);
        } else {
            switch (shapeType) {
                case 0:
                case 1:
                    // -1 means no drawable was found. It stays -1 when the key is empty or not a
                    // face key, and the catch resets it after any reflection or parse failure, so
                    // the view falls back to ccrlsdk_face_0.
                    int resId = -1;
                    if (StringUtils.isNotEmpty(imageKey) && StringUtils.isFaceKey(imageKey)) {
                        String faceResName = LogBuilder.join("face_", imageKey);
                        try {
                            // resolve the face drawable id by its resource name
                            Class drawableClz = R.drawable.class;
                            Field field = drawableClz.getDeclaredField(faceResName);
                            // Reads the value of the static int field, so for key "abc" the field
                            // read is R.drawable.face_abc.
                            resId = Integer.parseInt(field.get(drawableClz).toString());
                        } catch (Exception e) {
                            resId = -1;
                        }
                    }
                    imageView.setImageResource(resId == -1 ?
                            R.drawable.ccrlsdk_face_0 : resId);
                    break;
                case 2:
                    displayUrl(imageView, baseUrl, imageKey, null, true);
                    break;
            }
        }
    }

    public static void displayPlain(String imageKey, ImageView imageView) {
        displayImage3(imageKey, imageView);
    }

    public static void displayUrl(ImageView imageView,
                                  String baseUrl,
                                  String imageKey,
                                  ImageLoadCallback imageLoadCallback,
                                  boolean showDefaultIcon) {
        // An empty or null key does nothing, not even the default icon. A relative key such as
        // a/b.png is joined onto baseUrl before loading.
        if (StringUtils.isNotEmpty(imageKey)) {
            String imgUrl = imageKey;
            if (!imageKey.startsWith("http://") && !imageKey.startsWith("https://")) {
                imgUrl = LogBuilder.join(baseUrl, imageKey);
            }
            if (null != imageView) {
                int defResIdOnError;
                if (showDefaultIcon) {
                    defResIdOnError = R.drawable.ccrlsdk_default_icon;
                } else {
                    defResIdOnError = R.drawable.transparent;
                }
                // The same drawable is used as the loading placeholder and as the empty or failed
                // image. Radius 0 keeps displayImage2 off its rounded-corner path.
                displayImage2(imgUrl, imageView, defResIdOnError, defResIdOnError, 0, imageLoadCallback);
            }

        }
    }
}
