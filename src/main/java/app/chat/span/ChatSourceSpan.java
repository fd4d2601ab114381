/*
 * Clickable span whose click does nothing, holding a public static source tag string.
 */
package app.chat.span;

import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

public class ChatSourceSpan extends ClickableSpan {
    public static String sourceTag = "chat_from_build_in_cc";

    @Override
    public void onClick(@NonNull View widget) {
    }
}
