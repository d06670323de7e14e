package net.alnelin.alice.common.network;

public class ApiConstants {
    /**
     * API 서버 주소. 시스템 속성 alice.api.url 로 바꿀 수 있다.
     */
    public static final String API_BASE_URL = System.getProperty("alice.api.url", "http://api.example:8060");

    // 웹앱 루트 (끝에 / 없음)와 그 최상위 페이지
    public static final String SERVER_URL = "http://www.example:8060";
    public static final String HOME_URL = SERVER_URL + "/home";
    public static final String MY_URL = SERVER_URL + "/my";

    public static final String API_KEY = "YOUR_PUSH_API_KEY";
}
