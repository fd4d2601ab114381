/*
 * Builds MPay login activities under Robolectric and checks how setContentView places a page and
 * how a sign method is picked. A normal login page ends up wrapped, with one child in the content
 * frame; a page named ExitDialogActivity keeps its own view and has no frame; the action-bar
 * activity puts the given view as the frame's first child. getInstalledMethod picks among sign
 * methods according to which of their app packages are installed.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.intent.LoginPageParser;
import com.netease.mpay.server.response.SignMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** MPay's login screens wrap each page in their frame; special pages keep their own window. */
@RunWith(RobolectricTestRunner.class)
public class MpayScreensTest {
    @Test
    public void loginPagesAreWrappedButSpecialPagesAndProgressAreNot() {
        MpayLoginActivity login = page("LoginActivity");
        login.setContentView(R.layout.netease_mpay__actionbar_activity);
        ViewGroup content = login.findViewById(R.id.netease_mpay__activity_content);
        // Even when the page sets the frame layout itself, the content area holds a single child.
        assertEquals(1, content.getChildCount());

        MpayLoginActivity exit = page("ExitDialogActivity");
        View own = new View(exit);
        exit.setContentView(own, new ViewGroup.LayoutParams(1, 1));
        // The exit page's view is set as its whole window, so the frame id is absent.
        assertNull(exit.findViewById(R.id.netease_mpay__activity_content));

        MpayLoginActionBarActivity bar = Robolectric.buildActivity(MpayLoginActionBarActivity.class).setup().get();
        View page = new View(bar);
        bar.setContentView(page, new ViewGroup.LayoutParams(1, 1));
        assertSame(page, ((ViewGroup) bar.findViewById(R.id.netease_mpay__activity_content)).getChildAt(0));
    }

    @Test
    public void signMethodOfAnInstalledAppOrOfNoApp() {
        SignMethods methods = new SignMethods();
        // The third argument is the methodId the test checks, and the last names the method's app
        // package, which is null for Scan.
        methods.signMethods.add(new SignMethods.SignMethod(1, "Alipay", 11, "", null, null, false, null, "com.eg.android.AlipayGphone"));
        methods.signMethods.add(new SignMethods.SignMethod(3, "WeChat", 12, "", null, null, true, null, "com.tencent.mm"));
        methods.signMethods.add(new SignMethods.SignMethod(2, "Scan", 13, "", null, null, false, null, null));
        // With no app installed, the method without a package, 13, is chosen.
        assertEquals(13, methods.getInstalledMethod(Robolectric.buildActivity(MpayLoginActivity.class).get()).methodId);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Installing the package of method 12 makes it the answer over 13, while the first entry's
        // package stays uninstalled.
        assertEquals(12, methods.getInstalledMethod(Robolectric.buildActivity(MpayLoginActivity.class).get()).methodId);
    }

    private static MpayLoginActivity page(String name) {
        // The page extra selects which login page the activity runs as.
        Intent intent = new Intent().putExtra(LoginPageParser.EXTRA_PAGE, name);
        return Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
    }
}
