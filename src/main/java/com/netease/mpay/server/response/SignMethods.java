/*
 * Holds the list of sign methods from a server response and picks one either by its methodId or by
 * whether its app is installed on the device. Each SignMethod is Parcelable so it can be passed
 * between components. It also maps a type number to an icon drawable through two separate tables.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerTypes.SignChannel;

import java.util.ArrayList;

public class SignMethods extends BaseResponse {
    public ArrayList<SignMethod> signMethods = new ArrayList<SignMethod>();

    @Nullable
    public SignMethod getMethodByType(int type) {
        // Returns the first non-null entry whose methodId, not its type field, equals the
        // argument; returns null when the list is null, empty or has no match.
        if (signMethods != null) {
            for (SignMethod method : signMethods) {
                if (method != null && method.methodId == type) {
                    return method;
                }
            }
        }
        return null;
    }

    @Nullable
    public SignMethod getInstalledMethod(Activity activity) {
        if (signMethods != null) {
            for (SignMethod method : signMethods) {
                // List order decides: the first entry with no package name, or whose package
                // AppInstallChecker reports as installed, wins, so a package-free method placed
                // early hides the ones after it.
                if (method != null && (TextUtils.isEmpty(method.packageName) || AppInstallChecker.isInstalled(activity, method.packageName))) {
                    return method;
                }
            }
        }
        return null;
    }

    public static class SignMethod implements Parcelable {
        /**
         * Required by Parcelable to rebuild instances; createFromParcel delegates to the Parcel
         * constructor.
         */
        public static final Creator<SignMethod> CREATOR = new Creator<SignMethod>() {
            public SignMethod createFromParcel(Parcel in) {
                return new SignMethod(in);
            }

            public SignMethod[] newArray(int size) {
                return new SignMethod[size];
            }
        };

        /**
         * type selects the icon in getIconRes and getLegacyIconRes, while methodId is what
         * getMethodByType matches.
         */
        public int type;
        public String title;

        public int methodId;
        public String description;
        @Nullable
        public String subtitle;
        @Nullable
        public String tip;
        public boolean needsVerify;
        public SignChannel channel;
        @Nullable
        public String packageName;

        public SignMethod(int type, String title, int methodId, String description, String subtitle, String tip, boolean needsVerify, SignChannel channel, String packageName) {
            this.type = type;
            this.title = title;
            this.methodId = methodId;
            this.description = description;
            this.subtitle = subtitle;
            this.tip = tip;
            this.needsVerify = needsVerify;
            this.channel = channel;
            this.packageName = packageName;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later value.
         */
        protected SignMethod(Parcel in) {
            type = in.readInt();
            title = in.readString();
            methodId = in.readInt();
            description = in.readString();
            subtitle = in.readString();
            tip = in.readString();
            // The boolean travels as a byte, 1 for true and 0 for false.
            needsVerify = in.readByte() != 0;
            channel = SignChannel.fromValue(in.readString());
            packageName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(type);
            out.writeString(title);
            out.writeInt(methodId);
            out.writeString(description);
            out.writeString(subtitle);
            out.writeString(tip);
            out.writeByte(needsVerify ? (byte) 1 : 0);
            // channel is stored as its string value, or null when unset, and rebuilt with
            // SignChannel.fromValue on read.
            out.writeString(channel != null? channel.getValue() : null);
            out.writeString(packageName);
        }

        /**
         * Maps types 1 to 4 to drawables and returns -1 for any other type, so callers must test
         * for -1 before using the result as a resource.
         */
        public static int getIconRes(int type) {
            switch (type) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_alipay_scan;
                case 3:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
                case 4:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay_scan;
                default:
                    return -1;
            }
        }

        /**
         * Older two-entry table: type 2 maps to a different drawable than it does in getIconRes,
         * so the caller has to know which numbering a type uses.
         */
        public static int getLegacyIconRes(int type) {
            switch (type) {
                case 1:
                    return R.drawable.netease_mpay__img_src_icon_alipay;
                case 2:
                    return R.drawable.netease_mpay__img_src_icon_wechatpay;
                default:
                    return -1;
            }
        }
    }
}
