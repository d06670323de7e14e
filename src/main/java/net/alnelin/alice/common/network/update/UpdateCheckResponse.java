/*
 * Gson model of an update-check reply: the top-level resultBody object holds the app type, numeric
 * version code, version name and a note, each bound to the JSON key of the same name.
 */
package net.alnelin.alice.common.network.update;

import com.google.gson.annotations.SerializedName;

public class UpdateCheckResponse {

    public static class UpdateInfo {
        @SerializedName("appType")
        public String appType;

        @SerializedName("versionCode")
        public int versionCode;

        @SerializedName("versionName")
        public String versionName;

        @SerializedName("note")
        public String note;

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "appType='" + appType + '\'' +
                    ", versionCode=" + versionCode +
                    ", versionName='" + versionName + '\'' +
                    ", note='" + note + '\'' +
                    '}';
        }
    }

    @SerializedName("resultBody")
    public UpdateInfo resultBody;
}
