/*
 * Builds the app's shared OkHttp clients once, when the class loads, and hands out Retrofit
 * services on top of them. Each factory picks an http or https base from PrefConfig on every call
 * and builds its Retrofit instance only the first time. Request interceptors run first on each
 * call. They add headers, run POST bodies through the Rsa helpers, sign API calls with an
 * X-Validate hash, then time the call and report its path, duration and status code. After that,
 * an optional redirect interceptor may swap the scheme and host. RESPONSE_INTERCEPTOR runs at
 * network level and rewrites Cache-Control on main API responses for the shared disk cache, which
 * the static cache helpers inspect and prune.
 */
package com.zennora.reader.network.service;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.crypto.Rsa;
import com.zennora.reader.glide.https.SSLSocketClient;
import com.zennora.reader.params.JsonConverterFactory;
import com.zennora.reader.params.ReadConverterFactory;
import com.zennora.reader.params.converter.ResponseConverterFactory;
import com.zennora.reader.params.converter.WifiAdConverterFactory;
import com.zennora.reader.mvp.presenter.ClientIdProvider;
import com.zennora.reader.network.HttpEventListener;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.CryptoUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.TokenStore;
import com.zennora.reader.util.UserUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Only static members are used, and the private constructor blocks instances. Every client and the
 * cache are built during class initialisation, so the class must not load before
 * WKRApplication.getInstance() returns a live application whose cache directory can be read.
 */
public class ServiceGenerator {
    private static final String TAG = "ServiceGenerator";

    /**
     * Backs createAdService. Its redirect interceptor reads SERVER_AD_HOST rather than
     * SERVER_HOST.
     */
    private static final OkHttpClient AD_HTTP_CLIENT;

    /**
     * Each plain/Https pair below is the lazily built Retrofit of one factory method, one field
     * per scheme. A field stays null until the first call that selects its scheme.
     */
    private static Retrofit retrofit;
    private static Retrofit retrofitHttps;
    private static Retrofit retrofitread;
    private static Retrofit retrofitreadHttps;

    private static Retrofit fileRetrofit;
    private static Retrofit fileRetrofitHttps;
    /**
     * Used by createReadService2, which pairs READ_HTTP_CLIENT with the JSON converter.
     */
    private static Retrofit retrofitread2;
    private static Retrofit retrofitreadHttps2;

    /**
     * Used by createAdService, always on AD_HTTP_CLIENT.
     */
    private static Retrofit adRetrofitHttps;
    private static Retrofit adRetrofit;

    /**
     * The plain pair uses STAT_HTTP_CLIENT and the Zip pair uses STAT_HTTP_CLIENT_ZIP; all four
     * share one stat base host.
     */
    private static Retrofit statRetrofit;
    private static Retrofit statZipRetrofit;
    private static Retrofit statRetrofitHttps;
    private static Retrofit statZipRetrofitHttps;

    /**
     * Built by createWifiAdxService, which uses a single https base and ignores the https switch.
     */
    private static Retrofit newWifiAdRetrofit;

    /**
     * Read timeout in seconds for HTTP_CLIENT, AD_HTTP_CLIENT, sWIFI_ADX_HTTP_CLIENT and
     * sSimpleOkHttpClient.
     */
    private static final int READ_TIMEOUT = 15;
    private static final int READ_TIMEOUT_THIRTY = 7;

    /**
     * Digit alphabet for c32to10: a character's index is its digit value, so '0' to '9' map to 0
     * to 9 and 'a' to 'v' map to 10 to 31.
     */
    private final static String TABLE_32 = "0123456789abcdefghijklmnopqrstuv";

    /**
     * Base raised to each digit's position inside c32to10.
     */
    private static final BigDecimal BD32 = new BigDecimal(32);

    /**
     * Public and mutable. The redirect interceptors on the API clients parse it on every
     * redirected request, so a new value applies to the next call. Only its scheme and host are
     * taken; path and query come from the original request.
     */
    public static String SERVER_HOST = "http://api.novelapp.example/";
    /**
     * Backs createService and createFileService: 5 s connect, READ_TIMEOUT read,
     * REQUEST_INTERCEPTOR, server redirect and the shared cache.
     */
    private static final OkHttpClient HTTP_CLIENT;

    /**
     * Backs createReadService2. It has short 2 s connect and 3 s read/write timeouts and is the
     * only client that adds HttpEventListener.FACTORY.
     */
    private static final OkHttpClient READ_HTTP_CLIENT;


    /**
     * Backs createReadService. Its interceptor also asks for a zipped response through the
     * X-RES-ZIP header.
     */
    private static final OkHttpClient HTTP_CLIENT_DOWNGZIP_30;

    /**
     * Backs createStatService. It has no redirect interceptor and allows a 30 s read.
     */
    public static final OkHttpClient STAT_HTTP_CLIENT;

    /**
     * Backs createStatZipService. Like STAT_HTTP_CLIENT, but decorated by REQUEST_INTERCEPTOR_ZIP.
     */
    public static final OkHttpClient STAT_HTTP_CLIENT_ZIP;

    /**
     * Public and mutable. It is read only by AD_HTTP_CLIENT's redirect interceptor, when the ad
     * redirect flag is on.
     */
    public static String SERVER_AD_HOST = "http://ads.adplatform.example/";
    /**
     * Disk cache of 10 * 1024 * 1024 = 10,485,760 bytes in the app cache directory. Every client
     * except sSimpleOkHttpClient shares it. It is built in a field initialiser, so it exists
     * before the static block below uses it.
     */
    private static final Cache CACHE = new Cache(WKRApplication.getInstance().getCacheDir(), 10 * 1024 * 1024);

    private static final HttpLoggingInterceptor LOGGING = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS);

    /**
     * Request decorator used only by STAT_HTTP_CLIENT_ZIP. It follows the same flow as
     * REQUEST_INTERCEPTOR, with these differences: the partner feed prefix also counts when
     * trimming the report path, there is no SDK header, and a non-multipart API POST gets a
     * Content-encoding gzip header with its raw body bytes passed to Rsa.encryptNV2.
     */
    private static final Interceptor REQUEST_INTERCEPTOR_ZIP = new Interceptor() {

        /**
         * 32进制字符串转十进制字符串
         */
        private String c32to10(String secret32) {
            if (TextUtils.isEmpty(secret32)) {
                return "";
            }
            // Reversing the string puts the lowest digit first, so the loop index i is that
            // digit's power of 32.
            StringBuilder sb = new StringBuilder(secret32);
            String s = sb.reverse().toString();
            char[] chars = s.toCharArray();
            int i = 0;
            BigDecimal sum = new BigDecimal(0);
            for (char table32Char : chars) {
                // A character outside TABLE_32 gives indexOf -1, so it subtracts 32^i instead of
                // throwing.
                BigDecimal current = new BigDecimal(TABLE_32.indexOf(table32Char));
                BigDecimal multiplied = current.multiply(BD32.pow(i));
                sum = sum.add(multiplied);
                i++;
            }

            // Worked example: "1v" reverses to "v1", giving 31*1 + 1*32 = 63, so the result is
            // "63". longValue keeps only the low 64 bits if the sum grows past the long range.
            return String.valueOf(sum.longValue());

        }

        /**
         * 从请求头中获取文件名
         */
        private String getFileNameFromHeaders(String header) {
            String fileName = "";
            if (TextUtils.isEmpty(header)) {
                return fileName;
            }
            // Spaces are stripped before splitting on ';'. For example, form-data; name="f";
            // filename="a b.png" yields the pair filename="ab.png", and removing quotes and the
            // nine-character key leaves ab.png. Spaces inside the name are lost too.
            String[] kvs = header.replace(" ", "").split(";");
            if (kvs == null) {
                return fileName;
            }
            for (String kv : kvs) {
                // Only the first pair starting exactly with filename= is used; a filename*= pair
                // does not match. With no match, or an empty header, the result is "".
                if (!TextUtils.isEmpty(kv) && kv.startsWith("filename=")) {
                    int startIndex = 9;
                    fileName = kv.replace("\"", "").substring(startIndex);
                    break;
                }
            }
            return fileName;
        }

        // Copies the whole body into an okio Buffer and returns its bytes. It returns null for a
        // null body or when writing fails.
        private byte[] getRequestBodyByteArray(RequestBody body) {
            if (null == body) {
                return null;
            }
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                // ignore
                return null;
            }
            return buffer.readByteArray();
        }

        // Same copy as the byte version, decoded as UTF-8. It returns "" for a null body or a
        // write failure, so callers never get null.
        private String getRequestBodyString(RequestBody body) {
            if (null == body) {
                return "";
            }
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                // ignore
                return "";
            }
            return buffer.readUtf8();
        }

        // Builds the X-Validate value. It joins the token, the base-32-decoded device id and the
        // payload, skips any empty piece, and passes the result to CryptoUtils.hash. Token and
        // device id are used only when AppDataManager.hasAccount() is true; without an account, a
        // GET to /v1/book is signed from "/v1/book" alone.
        private String getValidateCode(String body) {
            String key = "";
            String did = "";
            if (AppDataManager.hasAccount()) {
                key = UserUtils.getToken();
                did = UserUtils.getDeviceId();
            }
            // decode did
            try {
                // If decoding throws, did keeps the raw id, and that raw value goes into the hash.
                did = c32to10(did);
            } catch (Exception e) {
                Log.e(TAG, "decode device id failed", e);
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(key)) {
                sb.append(key);
            }
            if (!TextUtils.isEmpty(did)) {
                sb.append(did);
            }
            if (!TextUtils.isEmpty(body)) {
                sb.append(body);
            }
            return CryptoUtils.hash(sb.toString());
        }

        private String getValidateCode(byte[] body) {
            String key = "";
            String did = "";
            if (AppDataManager.hasAccount()) {
                key = UserUtils.getToken();
                did = UserUtils.getDeviceId();
            }
            // decode did
            try {
                did = c32to10(did);
            } catch (Exception e) {
                Log.e(TAG, "decode device id failed", e);
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(key)) {
                sb.append(key);
            }
            if (!TextUtils.isEmpty(did)) {
                sb.append(did);
            }
            String ss = sb.toString();
            byte[] bytes = new byte[ss.getBytes().length + body.length];
            System.arraycopy(ss.getBytes(), 0, bytes, 0, ss.getBytes().length);
            System.arraycopy(body, 0, bytes, ss.getBytes().length, body.length);
            return CryptoUtils.hashBytes(bytes);
        }


        // Chain order: this interceptor is added first, so its headers and signature are computed
        // on the original URL, before any redirect interceptor changes the host. The GET signature
        // still matches after a redirect, because a redirect keeps the path.
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String host = null;
            if (request != null && request.url() != null && !TextUtils.isEmpty(request.url().host())) {
                host = request.url().host();
            }
            // A request with no host passes through unchanged: no headers are added and nothing is
            // reported.
            if (TextUtils.isEmpty(host)) {
                return chain.proceed(request);
            }
            Request.Builder newRequestBuilder = request.newBuilder();
            //新增公共参数
            try {
                // The common header carries network type and operator as JSON run through
                // Rsa.encryptNV2. Any failure is swallowed, so the request goes out without that
                // header rather than failing.
                JSONObject common = new JSONObject();
                common.put("net_type", NetworkUtil.getNetType(WKRApplication.getInstance()));
                common.put("net_operator", NetworkUtil.getNetOperator());
                String encryptStr = Rsa.encryptNV2(common.toString());
                newRequestBuilder.addHeader("common", encryptStr);
            } catch (Exception e) {

            }
            String url = request.url().toString();
            // agreeStatus is 1 when no privacy prompt is needed, when the prompt was accepted in
            // prefs, or when the application reports status 1; otherwise it is 0. It is sent as
            // privancy-status on both branches.
            int agreeStatus = 0;
            if ( !PrefConfig.isNeedShowProvancy() ||
                    PrefConfig.isHasAgreeProvancy() ||
                    WKRApplication.getInstance().getPrivacyAgreeStatus() == 1){
                agreeStatus = 1;
            }
            // reqPath is the URL with the first matching known base removed, for example
            // "v1/book/1?x=2". It stays empty when no base matches, and an empty value turns off
            // the timing report further down.
            String reqPath = "";
            // Ad hosts get only JSON content type, version code and privacy status. There is no
            // token, request id or X-Validate, and no cache override.
            if (isAdHost(host)) {
                newRequestBuilder.addHeader("Content-Type", "application/json");
                newRequestBuilder.addHeader("version-code", "220112");
                newRequestBuilder.addHeader("privancy-status",agreeStatus+"");

                if (!StringUtil.isEmpty(request.url().toString())) {
                    if (url.contains("http://ads.adplatform.example/")) {
                        reqPath = url.replace("http://ads.adplatform.example/","");
                    }else if(url.contains("https://feed.adpartner.example/")){
                        reqPath = url.replace("https://feed.adpartner.example/","");
                    }else if (url.contains("http://203.0.113.10/")){
                        reqPath = url.replace("http://203.0.113.10/","");
                    }else if (!StringUtil.isEmpty(ReaderPrefs.getAccessAdIp())&&url.contains(ReaderPrefs.getAccessAdIp())){
                        // String.replace removes every occurrence of the stored ad prefix, not
                        // just a leading one.
                        reqPath = url.replace(ReaderPrefs.getAccessAdIp(),"");
                    }
                }

                // While the ad host switch is on, calls still addressed to the default ad base get
                // an explicit host header carrying the ad domain name.
                if (HostSwitchConfig.getInstance().isAdHostSwitched() && url.startsWith("http://ads.adplatform.example/")) {
                    newRequestBuilder.addHeader("host", "ads.adplatform.example");
                }


                // The POST body is read as UTF-8 and run through Rsa.encryptNADV2 unless it is
                // empty, then re-posted with its original content type. A POST here is expected to
                // carry a body, since body.contentType() is called on it.
                if (request.method().equals("POST")) {
                    RequestBody body = request.body();
                    String bodyStr = getRequestBodyString(body);
                    String encryptBodyStr = bodyStr;
                    if (!TextUtils.isEmpty(bodyStr)) {
                        encryptBodyStr = Rsa.encryptNADV2(bodyStr);
                    }
                    MediaType contentType = body.contentType();
                    newRequestBuilder.post(RequestBody.create(contentType, encryptBodyStr));
                }
            } else {
                // Main API branch: it adds client identity headers, the token, the cache rule and
                // the signature.
                if (!StringUtil.isEmpty(request.url().toString())) {
                    if (url.contains("http://api.novelapp.example/")) {
                        reqPath = url.replace("http://api.novelapp.example/","");
                    }else if(url.contains("http://203.0.113.20/")){
                        reqPath = url.replace("http://203.0.113.20/","");
                    }else if (!StringUtil.isEmpty(ReaderPrefs.getAccessIp())&&url.contains(ReaderPrefs.getAccessIp())){
                        reqPath = url.replace(ReaderPrefs.getAccessIp(),"");
                    }
                }
                newRequestBuilder.addHeader("privancy-status", agreeStatus + "");

                newRequestBuilder.addHeader("accept", "application/json");
                newRequestBuilder.addHeader("User-Agent", "g_NSvendorapp.wf1.0.0.810f2cf45c.20220124193044");
                newRequestBuilder.addHeader("channel", ReaderSettings.getChannel());
                newRequestBuilder.addHeader("x-client-id", ClientIdProvider.getInstance().getClientId());


                // The request id is a random UUID with its dashes removed, 32 characters long. It
                // stays "" if generation throws, and the header is still added.
                String requestID = "";
                try {
                    requestID = UUID.randomUUID().toString().replace("-", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newRequestBuilder.addHeader("x-request-id", requestID);
                Log.d("ServiceGenerator", "current channel: " + ReaderSettings.getChannel());
                newRequestBuilder.addHeader("X-Version", "810f2cf45c");
                newRequestBuilder.addHeader("version-code", "220112");

                // umd is "-1" when there is no account or account object; otherwise it is the
                // first two characters of CryptoUtils.hash of the account id.
                String logId = null;
                if (AppDataManager.hasAccount()) {
                    if (UserUtils.getAccount() != null) {
                        logId = UserUtils.getAccount().id;
                    }
                }
                String userHash = "-1";
                if (logId != null) {
                    String md5 = CryptoUtils.hash(String.valueOf(logId));
                    if (!TextUtils.isEmpty(md5)) {
                        userHash = md5.substring(0, 2);
                    }
                }
                newRequestBuilder.addHeader("umd", userHash);
                // A logged-in token wins. Without one, only the /v1/auth/auto path gets a
                // fallback: the account token with X-Token-Type 2 first, then the JWT with type 1.
                // Other paths go out with no X-Token.
                String key = null;
                if (AppDataManager.hasAccount()) {
                    LogUtil.debug("ServiceGenerator", "header token: ***, url: " + request.url().toString());
                    key = UserUtils.getToken();
                }
                if (!TextUtils.isEmpty(key)) {
                    newRequestBuilder.addHeader("X-Token", key);
                } else {
                    if ("/v1/auth/auto".equals(request.url().encodedPath())) {
                        String accountToken = TokenStore.getAccountToken();
                        if (!TextUtils.isEmpty(accountToken)) {
                            newRequestBuilder.addHeader("X-Token", accountToken);
                            newRequestBuilder.addHeader("X-Token-Type", "2");
                        } else {
                            String jwtToken = TokenStore.getJwtToken();
                            if (!TextUtils.isEmpty(jwtToken)) {
                                newRequestBuilder.addHeader("X-Token", jwtToken);
                                newRequestBuilder.addHeader("X-Token-Type", "1");
                            }
                        }
                    }
                }
                newRequestBuilder.addHeader("package", WKRApplication.getInstance().getPackageName());

                // Mirrors the ad case: when the server host switch is on, calls to the default API
                // base get an explicit host header carrying the API domain name.
                if (HostSwitchConfig.getInstance().isServerHostSwitched() && url.startsWith("http://api.novelapp.example/")) {
                    newRequestBuilder.addHeader("host", "api.novelapp.example");
                }
                CacheControl cacheControl = request.cacheControl();
                // A request's maxAgeSeconds is -1 when unset. Any request without a positive
                // max-age is forced to the network, so the cache only answers callers that ask for
                // a max-age above zero.
                if (cacheControl == null || cacheControl.maxAgeSeconds() <= 0) {
                    newRequestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                }

                if (request.method().equals("POST")) {
                    RequestBody body = request.body();
                    MediaType mediaType = body.contentType();
                    // For a multipart upload, the body is sent unchanged and only the file names
                    // are signed. A multipart content type is taken to mean the body is a
                    // MultipartBody, and the cast relies on that.
                    if (mediaType != null && mediaType.type().equals("multipart")) {
                        // 文件上传请求
                        MultipartBody multipartBody = (MultipartBody) body;
                        List<MultipartBody.Part> parts = multipartBody.parts();
                        List<String> fileNameList = new ArrayList<String>();
                        for (MultipartBody.Part part : parts) {
                            Headers headers = part.headers();
                            if (null == headers) {
                                continue;
                            }
                            String contentDisposition = headers.get("Content-Disposition");
                            fileNameList.add(getFileNameFromHeaders(contentDisposition));
                        }
                        // Sorting makes the signature independent of part order: parts named b.png
                        // and a.png both sign "a.pngb.png".
                        Collections.sort(fileNameList);
                        StringBuilder fileNameSb = new StringBuilder();
                        for (String fileName : fileNameList) {
                            fileNameSb.append(fileName);
                        }
                        newRequestBuilder.addHeader("X-Validate", getValidateCode(fileNameSb.toString()));
                    } else {
                        // Only a header is added here; the bytes written below are the output of
                        // Rsa.encryptNV2, not a gzip stream produced in this code.
                        newRequestBuilder.addHeader("Content-encoding", "gzip");
                        byte[] bs = getRequestBodyByteArray(body);
                        String bodyStr = Rsa.encryptNV2(bs);
                        // The signature is computed over the string that is actually posted, not
                        // over the original body.
                        newRequestBuilder.addHeader("X-Validate", getValidateCode(bodyStr));
                        MediaType contentType = body.contentType();
                        newRequestBuilder.post(RequestBody.create(contentType, bodyStr));
                    }
                } else if (request.method().equals("GET")) {
                    String path = request.url().encodedPath();
                    newRequestBuilder.addHeader("X-Validate", getValidateCode(path));
                }
            }

            request = newRequestBuilder.build();

            // nanoTime is monotonic. The measured span covers everything after this interceptor:
            // redirect, cache, connection and network. If proceed throws, the exception propagates
            // and nothing is reported.
            long startMs = System.nanoTime();
            Response response = chain.proceed(request);
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startMs);
            try {
                // Reports only when a base prefix matched and the path does not contain v1/stat.
                // EventReporter and StatManager get the same extra data, for example request_path
                // v1/book/1, consume_time 230 and response_code 200.
                if (response != null && (!StringUtil.isEmpty(reqPath)) && (!reqPath.contains("v1/stat"))) {
                    final String REPORT_NETWORK_INFO_EVENT = "wx_network_request_log_event";//log埋点id
                    final String REPORT_NETWORK_INFO_STAT = "wkr2701084";//stat埋点id
                    JSONObject extraData = new JSONObject();
                    extraData.put("request_path", reqPath);
                    extraData.put("consume_time", tookMs);
                    extraData.put("response_code",response.code());
                    EventReporter.getInstance().reportEvent(
                            "native",
                            null,
                            null,
                            null,
                            REPORT_NETWORK_INFO_EVENT,
                            -1,
                            null,
                            System.currentTimeMillis(),
                            REPORT_NETWORK_INFO_STAT,
                            extraData);
                    StatManager.getInstance().reportStat(null,
                            null,
                            null,
                            REPORT_NETWORK_INFO_STAT, -1,
                            null, System.currentTimeMillis(),
                            extraData);
                }
            } catch (Exception e) {
            }
            return response;
        }
    };

    /**
     * Request decorator for HTTP_CLIENT, READ_HTTP_CLIENT, STAT_HTTP_CLIENT, AD_HTTP_CLIENT and
     * sWIFI_ADX_HTTP_CLIENT. It differs from REQUEST_INTERCEPTOR_ZIP in three ways: it adds an SDK
     * header, its report path ignores the partner feed prefix, and a non-multipart POST has its
     * UTF-8 body string run through Rsa.encryptNV2 only when non-empty, with no Content-encoding
     * header.
     */
    private static final Interceptor REQUEST_INTERCEPTOR = new Interceptor() {

        /**
         * 32进制字符串转十进制字符串
         */
        private String c32to10(String secret32) {
            if (TextUtils.isEmpty(secret32)) {
                return "";
            }
            // Same base-32 decoding as in REQUEST_INTERCEPTOR_ZIP, for example "1v" gives "63",
            // with the low 64 bits kept on overflow.
            StringBuilder sb = new StringBuilder(secret32);
            String s = sb.reverse().toString();
            char[] chars = s.toCharArray();
            int i = 0;
            BigDecimal sum = new BigDecimal(0);
            for (char table32Char : chars) {
                BigDecimal current = new BigDecimal(TABLE_32.indexOf(table32Char));
                BigDecimal multiplied = current.multiply(BD32.pow(i));
                sum = sum.add(multiplied);
                i++;
            }

            return String.valueOf(sum.longValue());

        }

        /**
         * 从请求头中获取文件名
         */
        private String getFileNameFromHeaders(String header) {
            String fileName = "";
            if (TextUtils.isEmpty(header)) {
                return fileName;
            }
            // Same filename extraction as in the ZIP interceptor: spaces and quotes are removed,
            // the first filename= pair is used, and "" is returned when none is found.
            String[] kvs = header.replace(" ", "").split(";");
            if (kvs == null) {
                return fileName;
            }
            for (String kv : kvs) {
                if (!TextUtils.isEmpty(kv) && kv.startsWith("filename=")) {
                    int startIndex = 9;
                    fileName = kv.replace("\"", "").substring(startIndex);
                    break;
                }
            }
            return fileName;
        }

        // Returns "" for a null body or a failed write, so callers can rely on a non-null string.
        private String getRequestBodyString(RequestBody body) {
            if (null == body) {
                return "";
            }
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                // ignore
                return "";
            }
            return buffer.readUtf8();
        }

        // Signature input is token, then decoded device id, then payload, each added only if
        // non-empty. Token and device id are present only when an account exists.
        private String getValidateCode(String body) {
            String key = "";
            String did = "";
            if (AppDataManager.hasAccount()) {
                key = UserUtils.getToken();
                did = UserUtils.getDeviceId();
            }
            // decode did
            try {
                did = c32to10(did);
            } catch (Exception e) {
                Log.e(TAG, "decode device id failed", e);
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(key)) {
                sb.append(key);
            }
            if (!TextUtils.isEmpty(did)) {
                sb.append(did);
            }
            if (!TextUtils.isEmpty(body)) {
                sb.append(body);
            }
            return CryptoUtils.hash(sb.toString());
        }

        // Runs before the redirect interceptor on every client that uses it, so the headers and
        // signature refer to the original URL.
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String host = null;
            if (request != null && request.url() != null && !TextUtils.isEmpty(request.url().host())) {
                host = request.url().host();
            }
            // Requests without a host skip every step below, including the report.
            if (TextUtils.isEmpty(host)) {
                return chain.proceed(request);
            }
            Request.Builder newRequestBuilder = request.newBuilder();
            //新增公共参数
            try {
                JSONObject common = new JSONObject();
                common.put("net_type",NetworkUtil.getNetType(WKRApplication.getInstance()));
                common.put("net_operator",NetworkUtil.getNetOperator());
                String encryptStr = Rsa.encryptNV2(common.toString());
                newRequestBuilder.addHeader("common",encryptStr);
            }catch (Exception e){

            }

            String url = request.url().toString();
            int agreeStatus = 0;
            // Same privacy rule as the ZIP interceptor: 1 if the prompt is not needed, already
            // accepted, or the app reports status 1.
            if ( !PrefConfig.isNeedShowProvancy() ||
                    PrefConfig.isHasAgreeProvancy() ||
                    WKRApplication.getInstance().getPrivacyAgreeStatus() == 1){
                agreeStatus = 1;
            }
            // The check is on a non-empty constant, so every request that gets this far carries
            // the SDK header, on both the ad and the API branch.
            if (!TextUtils.isEmpty("WKMJB_TD0802")) {
                newRequestBuilder.addHeader("SDK", "WKMJB_TD0802");
            }
            String reqPath = "";
            if (isAdHost(host)) {
                newRequestBuilder.addHeader("Content-Type", "application/json");
                newRequestBuilder.addHeader("version-code", "220112");
                newRequestBuilder.addHeader("privancy-status",agreeStatus+"");

                if (!StringUtil.isEmpty(request.url().toString())) {
                    // The partner feed base is not listed here. Calls through
                    // sWIFI_ADX_HTTP_CLIENT keep an empty reqPath unless the stored ad prefix
                    // matches, and so are not reported.
                    if (url.contains("http://ads.adplatform.example/")) {
                        reqPath = url.replace("http://ads.adplatform.example/","");
                    }else if (url.contains("http://203.0.113.10/")){
                        reqPath = url.replace("http://203.0.113.10/","");
                    }else if (!StringUtil.isEmpty(ReaderPrefs.getAccessAdIp())&&url.contains(ReaderPrefs.getAccessAdIp())){
                        reqPath = url.replace(ReaderPrefs.getAccessAdIp(),"");
                    }
                }

                if (HostSwitchConfig.getInstance().isAdHostSwitched() && url.startsWith("http://ads.adplatform.example/")) {
                    newRequestBuilder.addHeader("host", "ads.adplatform.example");
                }


                // Ad POST: a non-empty UTF-8 body is replaced by its Rsa.encryptNADV2 output, and
                // an empty body is re-posted empty.
                if (request.method().equals("POST")) {
                    RequestBody body = request.body();
                    String bodyStr = getRequestBodyString(body);
                    String encryptBodyStr = bodyStr;
                    if (!TextUtils.isEmpty(bodyStr)) {
                        encryptBodyStr = Rsa.encryptNADV2(bodyStr);
                    }
                    MediaType contentType = body.contentType();
                    newRequestBuilder.post(RequestBody.create(contentType, encryptBodyStr));
                }
            } else {
                // API branch: same header, token, cache and signing steps as in the ZIP
                // interceptor.
                if (!StringUtil.isEmpty(request.url().toString())) {
                    if (url.contains("http://api.novelapp.example/")) {
                        reqPath = url.replace("http://api.novelapp.example/","");
                    }else if(url.contains("http://203.0.113.20/")){
                        reqPath = url.replace("http://203.0.113.20/","");
                    }else if (!StringUtil.isEmpty(ReaderPrefs.getAccessIp())&&url.contains(ReaderPrefs.getAccessIp())){
                        reqPath = url.replace(ReaderPrefs.getAccessIp(),"");
                    }
                }
                newRequestBuilder.addHeader("privancy-status",agreeStatus+"");
                newRequestBuilder.addHeader("accept", "application/json");
                newRequestBuilder.addHeader("User-Agent", "g_NSvendorapp.wf1.0.0.810f2cf45c.20220124193044");
                newRequestBuilder.addHeader("channel", ReaderSettings.getChannel());
                newRequestBuilder.addHeader("x-client-id", ClientIdProvider.getInstance().getClientId());
                // 32-character id built from a dashless UUID, or "" if generation throws.
                String requestID = "";
                try {
                    requestID = UUID.randomUUID().toString().replace("-", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newRequestBuilder.addHeader("x-request-id", requestID);
                Log.d("ServiceGenerator", "current channel: " + ReaderSettings.getChannel());
                newRequestBuilder.addHeader("X-Version", "810f2cf45c");
                newRequestBuilder.addHeader("version-code", "220112");

                String logId = null;
                if (AppDataManager.hasAccount()) {
                    if (UserUtils.getAccount() != null) {
                        logId = UserUtils.getAccount().id;
                    }
                }
                // "-1" marks a request with no account id; otherwise the header carries two
                // characters of the id's hash.
                String userHash = "-1";
                if (logId != null) {
                    String md5 = CryptoUtils.hash(String.valueOf(logId));
                    if (!TextUtils.isEmpty(md5)) {
                        userHash = md5.substring(0, 2);
                    }
                }
                newRequestBuilder.addHeader("umd", userHash);
                String key = null;
                if (AppDataManager.hasAccount()) {
                    LogUtil.debug("ServiceGenerator", "header token: ***, url: " + request.url().toString());
                    key = UserUtils.getToken();
                }
                if (!TextUtils.isEmpty(key)) {
                    newRequestBuilder.addHeader("X-Token", key);
                } else {
                    // The token fallback applies only to the auto auth path: account token with
                    // type 2 if present, else JWT with type 1, else no X-Token.
                    if ("/v1/auth/auto".equals(request.url().encodedPath())) {
                       String accountToken = TokenStore.getAccountToken();
                       if (!TextUtils.isEmpty(accountToken)) {
                           newRequestBuilder.addHeader("X-Token", accountToken);
                           newRequestBuilder.addHeader("X-Token-Type", "2");
                       } else {
                           String jwtToken = TokenStore.getJwtToken();
                           if (!TextUtils.isEmpty(jwtToken)) {
                               newRequestBuilder.addHeader("X-Token", jwtToken);
                               newRequestBuilder.addHeader("X-Token-Type", "1");
                           }
                       }
                    }
                }
                newRequestBuilder.addHeader("package", WKRApplication.getInstance().getPackageName());

                if (HostSwitchConfig.getInstance().isServerHostSwitched() && url.startsWith("http://api.novelapp.example/")) {
                    newRequestBuilder.addHeader("host", "api.novelapp.example");
                }
                CacheControl cacheControl = request.cacheControl();
                // Without a positive max-age, FORCE_NETWORK keeps the shared cache from answering
                // this call.
                if (cacheControl == null || cacheControl.maxAgeSeconds() <= 0) {
                    newRequestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                }
                if (request.method().equals("POST")) {
                    RequestBody body = request.body();
                    MediaType mediaType = body.contentType();
                    // Multipart uploads keep their body and sign the sorted concatenation of part
                    // file names; parts without headers are skipped.
                    if (mediaType != null && mediaType.type().equals("multipart")) {
                        // 文件上传请求
                        MultipartBody multipartBody = (MultipartBody) body;
                        List<MultipartBody.Part> parts = multipartBody.parts();
                        List<String> fileNameList = new ArrayList<String>();
                        for (MultipartBody.Part part : parts) {
                            Headers headers = part.headers();
                            if (null == headers) {
                                continue;
                            }
                            String contentDisposition = headers.get("Content-Disposition");
                            fileNameList.add(getFileNameFromHeaders(contentDisposition));
                        }
                        Collections.sort(fileNameList);
                        StringBuilder fileNameSb = new StringBuilder();
                        for (String fileName : fileNameList) {
                            fileNameSb.append(fileName);
                        }
                        newRequestBuilder.addHeader("X-Validate", getValidateCode(fileNameSb.toString()));
                    } else {
                        // An empty body stays empty. The signature then covers only token and
                        // device id, and an empty body is posted.
                        String bodyStr = getRequestBodyString(body);
                        if (!TextUtils.isEmpty(bodyStr)) {
                            bodyStr = Rsa.encryptNV2(bodyStr);
                        }
                        newRequestBuilder.addHeader("X-Validate", getValidateCode(bodyStr));
                        MediaType contentType = body.contentType();
                        newRequestBuilder.post(RequestBody.create(contentType, bodyStr));
                    }
                } else if (request.method().equals("GET")) {
                    String path = request.url().encodedPath();
                    newRequestBuilder.addHeader("X-Validate", getValidateCode(path));
                }
            }


            request = newRequestBuilder.build();

            // Elapsed milliseconds include later interceptors, cache lookup and network time.
            long startMs = System.nanoTime();
            Response response = chain.proceed(request);
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startMs);

            try {
                // The same report condition and payload as in the ZIP interceptor; stat paths and
                // unmatched bases are skipped.
                if (response != null && (!StringUtil.isEmpty(reqPath)) && (!reqPath.contains("v1/stat"))) {
                    final String REPORT_NETWORK_INFO_EVENT = "wx_network_request_log_event";//log埋点id
                    final String REPORT_NETWORK_INFO_STAT = "wkr2701084";//stat埋点id
                    JSONObject extraData = new JSONObject();
                    extraData.put("request_path", reqPath);
                    extraData.put("consume_time", tookMs);
                    extraData.put("response_code",response.code());
                    EventReporter.getInstance().reportEvent(
                            "native",
                            null,
                            null,
                            null,
                            REPORT_NETWORK_INFO_EVENT,
                            -1,
                            null,
                            System.currentTimeMillis(),
                            REPORT_NETWORK_INFO_STAT,
                            extraData);
                    StatManager.getInstance().reportStat(null,
                            null,
                            null,
                            REPORT_NETWORK_INFO_STAT, -1,
                            null, System.currentTimeMillis(),
                            extraData);
                }
            } catch (Exception e) {
            }
            return response;
        }
    };

    /**
     * Request decorator for HTTP_CLIENT_DOWNGZIP_30, and so for createReadService. It matches
     * REQUEST_INTERCEPTOR except that it adds no SDK header and adds X-RES-ZIP: 1 to every request
     * with a host, on both branches.
     */
    private static final Interceptor REQUEST_INTERCEPTOR_DOWNLOADGZIP = new Interceptor() {

        /**
         * 32进制字符串转十进制字符串
         */
        private String c32to10(String secret32) {
            if (TextUtils.isEmpty(secret32)) {
                return "";
            }
            // Same base-32 decoding, where each digit is multiplied by 32 raised to its position
            // from the right.
            StringBuilder sb = new StringBuilder(secret32);
            String s = sb.reverse().toString();
            char[] chars = s.toCharArray();
            int i = 0;
            BigDecimal sum = new BigDecimal(0);
            for (char table32Char : chars) {
                BigDecimal current = new BigDecimal(TABLE_32.indexOf(table32Char));
                BigDecimal multiplied = current.multiply(BD32.pow(i));
                sum = sum.add(multiplied);
                i++;
            }

            return String.valueOf(sum.longValue());

        }

        /**
         * 从请求头中获取文件名
         */
        private String getFileNameFromHeaders(String header) {
            String fileName = "";
            if (TextUtils.isEmpty(header)) {
                return fileName;
            }
            // Filename parsing is identical to the other interceptors; no filename= pair gives "".
            String[] kvs = header.replace(" ", "").split(";");
            if (kvs == null) {
                return fileName;
            }
            for (String kv : kvs) {
                if (!TextUtils.isEmpty(kv) && kv.startsWith("filename=")) {
                    int startIndex = 9;
                    fileName = kv.replace("\"", "").substring(startIndex);
                    break;
                }
            }
            return fileName;
        }

        // Returns the UTF-8 body text, or "" for a null body or write failure.
        private String getRequestBodyString(RequestBody body) {
            if (null == body) {
                return "";
            }
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                // ignore
                return "";
            }
            return buffer.readUtf8();
        }

        // Signs token plus decoded device id plus payload, with token and id only when an account
        // exists.
        private String getValidateCode(String body) {
            String key = "";
            String did = "";
            if (AppDataManager.hasAccount()) {
                key = UserUtils.getToken();
                did = UserUtils.getDeviceId();
            }
            // decode did
            try {
                did = c32to10(did);
            } catch (Exception e) {
                Log.e(TAG, "decode device id failed", e);
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(key)) {
                sb.append(key);
            }
            if (!TextUtils.isEmpty(did)) {
                sb.append(did);
            }
            if (!TextUtils.isEmpty(body)) {
                sb.append(body);
            }
            return CryptoUtils.hash(sb.toString());
        }

        // Runs before the server redirect interceptor, so its headers and signature are computed
        // on the original URL.
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String host = null;
            if (request != null && request.url() != null && !TextUtils.isEmpty(request.url().host())) {
                host = request.url().host();
            }
            // Host-less requests pass through without the X-RES-ZIP header or any other change.
            if (TextUtils.isEmpty(host)) {
                return chain.proceed(request);
            }
            Request.Builder newRequestBuilder = request.newBuilder();
            //新增公共参数
            try {
                JSONObject common = new JSONObject();
                common.put("net_type", NetworkUtil.getNetType(WKRApplication.getInstance()));
                common.put("net_operator", NetworkUtil.getNetOperator());
                String encryptStr = Rsa.encryptNV2(common.toString());
                newRequestBuilder.addHeader("common", encryptStr);
            } catch (Exception e) {

            }

            String url = request.url().toString();
            // agreeStatus follows the same three-way rule as the other interceptors.
            int agreeStatus = 0;
            if ( !PrefConfig.isNeedShowProvancy() ||
                    PrefConfig.isHasAgreeProvancy() ||
                    WKRApplication.getInstance().getPrivacyAgreeStatus() == 1){
                agreeStatus = 1;
            }

            //添加gzip的标志位
            newRequestBuilder.addHeader("X-RES-ZIP", "1");

            // reqPath stays empty when no known base prefix matches, which later turns off the
            // timing report.
            String reqPath = "";
            if (isAdHost(host)) {
                newRequestBuilder.addHeader("Content-Type", "application/json");
                newRequestBuilder.addHeader("version-code", "220112");
                newRequestBuilder.addHeader("privancy-status",agreeStatus+"");


                if (!StringUtil.isEmpty(request.url().toString())) {
                    if (url.contains("http://ads.adplatform.example/")) {
                        reqPath = url.replace("http://ads.adplatform.example/","");
                    }else if (url.contains("http://203.0.113.10/")){
                        reqPath = url.replace("http://203.0.113.10/","");
                    }else if (!StringUtil.isEmpty(ReaderPrefs.getAccessAdIp())&&url.contains(ReaderPrefs.getAccessAdIp())){
                        reqPath = url.replace(ReaderPrefs.getAccessAdIp(),"");
                    }
                }



                if (HostSwitchConfig.getInstance().isAdHostSwitched() && url.startsWith("http://ads.adplatform.example/")) {
                    newRequestBuilder.addHeader("host", "ads.adplatform.example");
                }


                // Non-empty ad POST bodies go through Rsa.encryptNADV2; the content type is kept.
                if (request.method().equals("POST")) {
                    RequestBody body = request.body();
                    String bodyStr = getRequestBodyString(body);
                    String encryptBodyStr = bodyStr;
                    if (!TextUtils.isEmpty(bodyStr)) {
                        encryptBodyStr = Rsa.encryptNADV2(bodyStr);
                    }
                    MediaType contentType = body.contentType();
                    newRequestBuilder.post(RequestBody.create(contentType, encryptBodyStr));
                }
            } else {
                // API branch with the same headers, token fallback, cache rule and signing as
                // REQUEST_INTERCEPTOR.
                if (!StringUtil.isEmpty(request.url().toString())) {
                    if (url.contains("http://api.novelapp.example/")) {
                        reqPath = url.replace("http://api.novelapp.example/","");
                    }else if(url.contains("http://203.0.113.20/")){
                        reqPath = url.replace("http://203.0.113.20/","");
                    }else if (!StringUtil.isEmpty(ReaderPrefs.getAccessIp())&&url.contains(ReaderPrefs.getAccessIp())){
                        reqPath = url.replace(ReaderPrefs.getAccessIp(),"");
                    }
                }
                newRequestBuilder.addHeader("privancy-status", agreeStatus + "");
                newRequestBuilder.addHeader("accept", "application/json");
                newRequestBuilder.addHeader("User-Agent", "g_NSvendorapp.wf1.0.0.810f2cf45c.20220124193044");
                newRequestBuilder.addHeader("channel", ReaderSettings.getChannel());

                newRequestBuilder.addHeader("x-client-id", ClientIdProvider.getInstance().getClientId());

                String requestID = "";
                try {
                    requestID = UUID.randomUUID().toString().replace("-", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newRequestBuilder.addHeader("x-request-id", requestID);
                Log.d("ServiceGenerator", "current channel: " + ReaderSettings.getChannel());
                newRequestBuilder.addHeader("X-Version", "810f2cf45c");
                newRequestBuilder.addHeader("version-code", "220112");

                String logId = null;
                if (AppDataManager.hasAccount()) {
                    if (UserUtils.getAccount() != null) {
                        logId = UserUtils.getAccount().id;
                    }
                }
                // "-1" unless an account id exists, then two characters of its hash.
                String userHash = "-1";
                if (logId != null) {
                    String md5 = CryptoUtils.hash(String.valueOf(logId));
                    if (!TextUtils.isEmpty(md5)) {
                        userHash = md5.substring(0, 2);
                    }
                }
                newRequestBuilder.addHeader("umd", userHash);
                String key = null;
                if (AppDataManager.hasAccount()) {
                    LogUtil.debug("ServiceGenerator", "header token: ***, url: " + request.url().toString());
                    key = UserUtils.getToken();
                }
                if (!TextUtils.isEmpty(key)) {
                    newRequestBuilder.addHeader("X-Token", key);
                } else {
                    // Fallback tokens are sent only on the auto auth path, account token (type 2)
                    // before JWT (type 1).
                    if ("/v1/auth/auto".equals(request.url().encodedPath())) {
                        String accountToken = TokenStore.getAccountToken();
                        if (!TextUtils.isEmpty(accountToken)) {
                            newRequestBuilder.addHeader("X-Token", accountToken);
                            newRequestBuilder.addHeader("X-Token-Type", "2");
                        } else {
                            String jwtToken = TokenStore.getJwtToken();
                            if (!TextUtils.isEmpty(jwtToken)) {
                                newRequestBuilder.addHeader("X-Token", jwtToken);
                                newRequestBuilder.addHeader("X-Token-Type", "1");
                            }
                        }
                    }
                }
                newRequestBuilder.addHeader("package", WKRApplication.getInstance().getPackageName());

                if (HostSwitchConfig.getInstance().isServerHostSwitched() && url.startsWith("http://api.novelapp.example/")) {
                    newRequestBuilder.addHeader("host", "api.novelapp.example");
                }
                CacheControl cacheControl = request.cacheControl();
                // Only calls with a positive max-age may be served from the shared cache.
                if (cacheControl == null || cacheControl.maxAgeSeconds() <= 0) {
                    newRequestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                }
                if (request.method().equals("POST")) {
                    RequestBody body = request.body();
                    MediaType mediaType = body.contentType();
                    // Multipart uploads sign sorted file names and keep the body as is.
                    if (mediaType != null && mediaType.type().equals("multipart")) {
                        // 文件上传请求
                        MultipartBody multipartBody = (MultipartBody) body;
                        List<MultipartBody.Part> parts = multipartBody.parts();
                        List<String> fileNameList = new ArrayList<String>();
                        for (MultipartBody.Part part : parts) {
                            Headers headers = part.headers();
                            if (null == headers) {
                                continue;
                            }
                            String contentDisposition = headers.get("Content-Disposition");
                            fileNameList.add(getFileNameFromHeaders(contentDisposition));
                        }
                        Collections.sort(fileNameList);
                        StringBuilder fileNameSb = new StringBuilder();
                        for (String fileName : fileNameList) {
                            fileNameSb.append(fileName);
                        }
                        newRequestBuilder.addHeader("X-Validate", getValidateCode(fileNameSb.toString()));
                    } else {
                        // Non-empty body text goes through Rsa.encryptNV2; the signature and the
                        // posted body both use the same result.
                        String bodyStr = getRequestBodyString(body);
                        if (!TextUtils.isEmpty(bodyStr)) {
                            bodyStr = Rsa.encryptNV2(bodyStr);
                        }
                        newRequestBuilder.addHeader("X-Validate", getValidateCode(bodyStr));
                        MediaType contentType = body.contentType();
                        newRequestBuilder.post(RequestBody.create(contentType, bodyStr));
                    }
                } else if (request.method().equals("GET")) {
                    String path = request.url().encodedPath();
                    newRequestBuilder.addHeader("X-Validate", getValidateCode(path));
                }
            }
            request = newRequestBuilder.build();

            // Elapsed time covers everything after this interceptor, including network.
            long startMs = System.nanoTime();
            Response response = chain.proceed(request);
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startMs);

            try {
                // No report for stat paths or unmatched bases; otherwise the path, milliseconds
                // and status code go to both reporters.
                if (response != null && (!StringUtil.isEmpty(reqPath)) && (!reqPath.contains("v1/stat"))) {
                    final String REPORT_NETWORK_INFO_EVENT = "wx_network_request_log_event";//log埋点id
                    final String REPORT_NETWORK_INFO_STAT = "wkr2701084";//stat埋点id
                    JSONObject extraData = new JSONObject();
                    extraData.put("request_path", reqPath);
                    extraData.put("consume_time", tookMs);
                    extraData.put("response_code",response.code());
                    EventReporter.getInstance().reportEvent(
                            "native",
                            null,
                            null,
                            null,
                            REPORT_NETWORK_INFO_EVENT,
                            -1,
                            null,
                            System.currentTimeMillis(),
                            REPORT_NETWORK_INFO_STAT,
                            extraData);
                    StatManager.getInstance().reportStat(null,
                            null,
                            null,
                            REPORT_NETWORK_INFO_STAT, -1,
                            null, System.currentTimeMillis(),
                            extraData);
                }
            } catch (Exception e) {
            }
            return response;
        }
    };

    /**
     * Network-level interceptor for the API clients. OkHttp's cache stage sits before network
     * interceptors, so it stores the response as rewritten here. Only hosts that appear in the API
     * base, its fixed numeric fallback or the stored access prefix are touched.
     */
    private static final Interceptor RESPONSE_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String host = null;
            if (request != null && request.url() != null) {
                host = request.url().host();
            }
            // Matching uses contains: the request host must appear somewhere inside one of those
            // strings.
            if (!TextUtils.isEmpty(host) && ((!TextUtils.isEmpty("http://api.novelapp.example/") && "http://api.novelapp.example/".contains(host))
                    || (!TextUtils.isEmpty("http://203.0.113.20/") && "http://203.0.113.20/".contains(host))
                    || (!TextUtils.isEmpty(ReaderPrefs.getAccessIp())&&ReaderPrefs.getAccessIp().contains(host)))) {
                // The request's Cache-Control is read before proceeding. The request interceptors
                // set it either to the caller's max-age or to no-cache via FORCE_NETWORK.
                String cacheControl = request.header("Cache-Control");
                Response response = chain.proceed(request);
                if (response.header("Cache-Control") == null && response.code() == 200) {

                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", cacheControl)
                            .header("Cache-Intercept", "local")
                            .build();
                } else {
                    // When the server sent its own Cache-Control, or the status is not 200, the
                    // server headers are kept and only Cache-Intercept: none is added.
                    return response.newBuilder()
                            .addHeader("Cache-Intercept", "none")
                            .build();
                }
            } else {
                // Other hosts, such as ad, file and stat hosts, pass through untouched.
                return chain.proceed(request);
            }
        }
    };

    /**
     * Backs createWifiAdxService. It adds REQUEST_INTERCEPTOR and the shared cache, but no
     * redirect or RESPONSE_INTERCEPTOR.
     */
    private static final OkHttpClient sWIFI_ADX_HTTP_CLIENT;

    static {
        // Interceptors run in the order they are added: REQUEST_INTERCEPTOR decorates first, then
        // the redirect below may change scheme and host. RESPONSE_INTERCEPTOR runs at network
        // level.
        HTTP_CLIENT = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(REQUEST_INTERCEPTOR)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // With the server redirect flag off, the request continues exactly as the
                        // decorator left it.
                        if (!HostSwitchConfig.getInstance().isServerRedirectOn()) {
                            return chain.proceed(request);
                        }
                        try {
                            Request.Builder newBuilder = request.newBuilder();
                            // SERVER_HOST is parsed on every call. If it does not parse,
                            // HttpUrl.parse returns null, and the resulting exception sends the
                            // request to its original URL.
                            HttpUrl hostUrl = HttpUrl.parse(SERVER_HOST);
                            return chain.proceed(newBuilder.url(request.url().newBuilder().scheme(hostUrl.scheme()).host(hostUrl.host()).build())
                                    .build());
                        } catch (Throwable t) {
                            return chain.proceed(request);
                        }
                    }
                })
                .addNetworkInterceptor(RESPONSE_INTERCEPTOR)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cache(CACHE)
                .retryOnConnectionFailure(true)
                .build();
        // OkHttp's dispatcher allows 5 concurrent requests per host by default; this client allows
        // 15.
        HTTP_CLIENT.dispatcher().setMaxRequestsPerHost(15);

        // Same chain as HTTP_CLIENT with much shorter timeouts (2 s connect, 3 s read and write)
        // and HttpEventListener attached.
        READ_HTTP_CLIENT = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .addInterceptor(REQUEST_INTERCEPTOR)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The server redirect logic is identical to HTTP_CLIENT's, including the
                        // retry on the original URL when the redirected call throws.
                        Request request = chain.request();
                        if (!HostSwitchConfig.getInstance().isServerRedirectOn()) {
                            return chain.proceed(request);
                        }
                        try {
                            Request.Builder newBuilder = request.newBuilder();
                            HttpUrl hostUrl = HttpUrl.parse(SERVER_HOST);
                            return chain.proceed(newBuilder.url(request.url().newBuilder().scheme(hostUrl.scheme()).host(hostUrl.host()).build())
                                    .build());
                        } catch (Throwable t) {
                            return chain.proceed(request);
                        }
                    }
                })
                .addNetworkInterceptor(RESPONSE_INTERCEPTOR)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cache(CACHE)
                .eventListenerFactory(HttpEventListener.FACTORY)
                .retryOnConnectionFailure(true)
                .build();
        READ_HTTP_CLIENT.dispatcher().setMaxRequestsPerHost(15);

        // Short-timeout client whose decorator adds X-RES-ZIP. Otherwise it has the same redirect,
        // network interceptor and cache as the others.
        HTTP_CLIENT_DOWNGZIP_30 = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .addInterceptor(REQUEST_INTERCEPTOR_DOWNLOADGZIP)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Same SERVER_HOST redirect with fallback to the original request on any
                        // throwable.
                        Request request = chain.request();
                        if (!HostSwitchConfig.getInstance().isServerRedirectOn()) {
                            return chain.proceed(request);
                        }
                        try {
                            Request.Builder newBuilder = request.newBuilder();
                            HttpUrl hostUrl = HttpUrl.parse(SERVER_HOST);
                            return chain.proceed(newBuilder.url(request.url().newBuilder().scheme(hostUrl.scheme()).host(hostUrl.host()).build())
                                    .build());
                        } catch (Throwable t) {
                            return chain.proceed(request);
                        }
                    }
                })
                .addNetworkInterceptor(RESPONSE_INTERCEPTOR)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cache(CACHE)
                .retryOnConnectionFailure(true)
                .build();
        HTTP_CLIENT_DOWNGZIP_30.dispatcher().setMaxRequestsPerHost(15);

        // Stat traffic has no redirect interceptor, so SERVER_HOST changes never move it. It
        // allows 10 requests per host.
        STAT_HTTP_CLIENT = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(REQUEST_INTERCEPTOR)
                .addNetworkInterceptor(RESPONSE_INTERCEPTOR)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cache(CACHE)
                .retryOnConnectionFailure(true)
                .build();
        STAT_HTTP_CLIENT.dispatcher().setMaxRequestsPerHost(10);


        // Same as STAT_HTTP_CLIENT, but with REQUEST_INTERCEPTOR_ZIP as decorator.
        STAT_HTTP_CLIENT_ZIP = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
        .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(REQUEST_INTERCEPTOR_ZIP)
                .addNetworkInterceptor(RESPONSE_INTERCEPTOR)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cache(CACHE)
                .retryOnConnectionFailure(true)
                .build();
        STAT_HTTP_CLIENT_ZIP.dispatcher().setMaxRequestsPerHost(10);

        // Ad client: its redirect is driven by isAdRedirectOn and SERVER_AD_HOST instead of the
        // server flag and SERVER_HOST.
        AD_HTTP_CLIENT = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(REQUEST_INTERCEPTOR)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // With the ad redirect off, requests keep their original host.
                        if (!HostSwitchConfig.getInstance().isAdRedirectOn()) {
                            return chain.proceed(request);
                        }
                        try {
                            Request.Builder newBuilder = request.newBuilder();
                            // Only scheme and host are taken from SERVER_AD_HOST; if parsing or
                            // the redirected call throws, the original request is sent.
                            HttpUrl hostUrl = HttpUrl.parse(SERVER_AD_HOST);
                            return chain.proceed(newBuilder.url(request.url().newBuilder().scheme(hostUrl.scheme()).host(hostUrl.host()).build())
                                    .build());
                        } catch (Throwable t) {
                            return chain.proceed(request);
                        }
                    }
                })
                .addNetworkInterceptor(RESPONSE_INTERCEPTOR)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cache(CACHE)
                .retryOnConnectionFailure(true)
                .build();
        AD_HTTP_CLIENT.dispatcher().setMaxRequestsPerHost(15);

        // No RESPONSE_INTERCEPTOR here, so its responses keep whatever Cache-Control the server
        // sends.
        sWIFI_ADX_HTTP_CLIENT = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(REQUEST_INTERCEPTOR)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .cache(CACHE)
                .retryOnConnectionFailure(true)
                .build();
        sWIFI_ADX_HTTP_CLIENT.dispatcher().setMaxRequestsPerHost(15);


        // Bare client: no interceptors, no shared cache and no custom SSL settings, so requests
        // leave exactly as built. It is assigned here although declared at the end of the class,
        // which Java allows inside a static initialiser.
        sSimpleOkHttpClient = new OkHttpClient.Builder().proxySelector(HostSwitchConfig.getInstance().getBackendProxySelector())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    private ServiceGenerator() {}

    /**
     * Empties the shared disk cache for every client that uses it. An IOException is ignored.
     */
    public static void clearCache() {
        try {
            CACHE.evictAll();
        } catch (IOException e) {
        }
    }

    /**
     * Pattern used by every factory below: getHttpsOn() == 0 selects the http instance, any other
     * value the https one. Each instance is built on first use and then reused, and the switch is
     * checked on every call. Retrofit.create returns a new proxy each time.
     */
    protected static <S> S createAdService(Class<S> serviceClass) {
        if (PrefConfig.getHttpsOn() == 0) {
            if (adRetrofit != null) {
                return adRetrofit.create(serviceClass);
            }
            adRetrofit = new Retrofit.Builder()
                    .baseUrl("http://ads.adplatform.example/")
                    .client(AD_HTTP_CLIENT)
                    .addConverterFactory(ResponseConverterFactory.create())
                    .build();
            return adRetrofit.create(serviceClass);
        } else {
            if (adRetrofitHttps != null) {
                return adRetrofitHttps.create(serviceClass);
            }
            adRetrofitHttps = new Retrofit.Builder()
                    .baseUrl("https://ads.adplatform.example/")
                    .client(AD_HTTP_CLIENT)
                    .addConverterFactory(ResponseConverterFactory.create())
                    .build();
            return adRetrofitHttps.create(serviceClass);
        }
    }

    /**
     * File endpoints share HTTP_CLIENT and its JSON converter with createService, but use their
     * own image base host.
     */
    protected static <S> S createFileService(Class<S> serviceClass) {
        if (PrefConfig.getHttpsOn() == 0 ) {
            if (fileRetrofit != null) {
                return fileRetrofit.create(serviceClass);
            }
            fileRetrofit = new Retrofit.Builder()
                    .baseUrl("http://img.novelapp.example/")
                    .client(HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return fileRetrofit.create(serviceClass);
        } else {
            if (fileRetrofitHttps != null) {
                return fileRetrofitHttps.create(serviceClass);
            }
            fileRetrofitHttps = new Retrofit.Builder()
                    .baseUrl("https://img.novelapp.example/")
                    .client(HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return fileRetrofitHttps.create(serviceClass);
        }
    }

    /**
     * Read endpoints use HTTP_CLIENT_DOWNGZIP_30, whose interceptor adds X-RES-ZIP, and
     * ReadConverterFactory instead of the JSON converter.
     */
    protected static <S> S createReadService(Class<S> serviceClass) {
        if (PrefConfig.getHttpsOn() == 0) {
            if (retrofitread != null) {
                return retrofitread.create(serviceClass);
            }
            retrofitread = new Retrofit.Builder()
                    .baseUrl("http://api.novelapp.example/")
                    .client(HTTP_CLIENT_DOWNGZIP_30)
                    .addConverterFactory(ReadConverterFactory.create())
                    .build();
            return retrofitread.create(serviceClass);
        } else {
            if (retrofitreadHttps != null) {
                return retrofitreadHttps.create(serviceClass);
            }
            retrofitreadHttps = new Retrofit.Builder()
                    .baseUrl("https://api.novelapp.example/")
                    .client(HTTP_CLIENT_DOWNGZIP_30)
                    .addConverterFactory(ReadConverterFactory.create())
                    .build();
            return retrofitreadHttps.create(serviceClass);
        }

    }

    /**
     * Same API base as createService, but on the short-timeout READ_HTTP_CLIENT with
     * HttpEventListener.
     */
    protected static <S> S createReadService2(Class<S> serviceClass) {
        if (PrefConfig.getHttpsOn() == 0) {
            if (retrofitread2 != null) {
                return retrofitread2.create(serviceClass);
            }
            retrofitread2 = new Retrofit.Builder()
                    .baseUrl("http://api.novelapp.example/")
                    .client(READ_HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return retrofitread2.create(serviceClass);
        } else {
            if (retrofitreadHttps2 != null) {
                return retrofitreadHttps2.create(serviceClass);
            }
            retrofitreadHttps2 = new Retrofit.Builder()
                    .baseUrl("https://api.novelapp.example/")
                    .client(READ_HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return retrofitreadHttps2.create(serviceClass);
        }

    }

    /**
     * General API services: HTTP_CLIENT with REQUEST_INTERCEPTOR, server redirect and the shared
     * cache.
     */
    protected static <S> S createService(Class<S> serviceClass) {

        if (PrefConfig.getHttpsOn() == 0) {
            if (retrofit != null) {
                return retrofit.create(serviceClass);
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://api.novelapp.example/")
                    .client(HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return retrofit.create(serviceClass);
        } else {
            if (retrofitHttps != null) {
                return retrofitHttps.create(serviceClass);
            }
            retrofitHttps = new Retrofit.Builder()
                    .baseUrl("https://api.novelapp.example/")
                    .client(HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return retrofitHttps.create(serviceClass);
        }


    }
    /**
     * Stat endpoints use STAT_HTTP_CLIENT, which has no redirect.
     */
    protected static <S> S createStatService(Class<S> serviceClass) {
        if (PrefConfig.getHttpsOn() == 0) {
            if (statRetrofit != null) {
                return statRetrofit.create(serviceClass);
            }
            statRetrofit = new Retrofit.Builder()
                    .baseUrl("http://stat.novelapp.example/")
                    .client(STAT_HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return statRetrofit.create(serviceClass);
        } else {
            if (statRetrofitHttps != null) {
                return statRetrofitHttps.create(serviceClass);
            }
            statRetrofitHttps = new Retrofit.Builder()
                    .baseUrl("https://stat.novelapp.example/")
                    .client(STAT_HTTP_CLIENT)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return statRetrofitHttps.create(serviceClass);
        }
    }

    /**
     * Same stat base as createStatService, but requests pass through REQUEST_INTERCEPTOR_ZIP.
     */
    protected static <S> S createStatZipService(Class<S> serviceClass) {
        if (PrefConfig.getHttpsOn() == 0) {
            if (statZipRetrofit != null) {
                return statZipRetrofit.create(serviceClass);
            }
            statZipRetrofit = new Retrofit.Builder()
                    .baseUrl("http://stat.novelapp.example/")
                    .client(STAT_HTTP_CLIENT_ZIP)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return statZipRetrofit.create(serviceClass);
        } else {
            if (statZipRetrofitHttps != null) {
                return statZipRetrofitHttps.create(serviceClass);
            }
            statZipRetrofitHttps = new Retrofit.Builder()
                    .baseUrl("https://stat.novelapp.example/")
                    .client(STAT_HTTP_CLIENT_ZIP)
                    .addConverterFactory(JsonConverterFactory.create())
                    .build();
            return statZipRetrofitHttps.create(serviceClass);
        }
    }



    /**
     * Lazily built instances for createWifiAdService, one per scheme.
     */
    private static Retrofit wifiAdRetrofit;
    private static Retrofit wifiAdxRetrofitHttps;
    /**
     * Uses the bare sSimpleOkHttpClient, so these calls get no headers, signing, redirect, report
     * or cache.
     */
    protected static <S> S createWifiAdService(Class<S> serviceClass) {

        if (PrefConfig.getHttpsOn() == 0) {
            if (wifiAdRetrofit != null) {
                return wifiAdRetrofit.create(serviceClass);
            }
            wifiAdRetrofit = new Retrofit.Builder()
                    .baseUrl("http://sdk.mediaads.example/")
                    .client(sSimpleOkHttpClient)
                    .addConverterFactory(WifiAdConverterFactory.create())
                    .build();
            return wifiAdRetrofit.create(serviceClass);
        } else {
            if (wifiAdxRetrofitHttps != null) {
                return wifiAdxRetrofitHttps.create(serviceClass);
            }
            wifiAdxRetrofitHttps = new Retrofit.Builder()
                    .baseUrl("https://sdk.mediaads.example/")
                    .client(sSimpleOkHttpClient)
                    .addConverterFactory(WifiAdConverterFactory.create())
                    .build();
            return wifiAdxRetrofitHttps.create(serviceClass);
        }
    }

    /**
     * HTTPS only, whatever the https switch says. It uses sWIFI_ADX_HTTP_CLIENT and
     * ResponseConverterFactory.
     */
    protected static <S> S createWifiAdxService(Class<S> serviceClass) {
        if (null != newWifiAdRetrofit) {
            return newWifiAdRetrofit.create(serviceClass);
        }
        newWifiAdRetrofit = new Retrofit.Builder()
                .baseUrl("https://feed.adpartner.example/")
                .client(sWIFI_ADX_HTTP_CLIENT)
                .addConverterFactory(ResponseConverterFactory.create())
                .build();
        return newWifiAdRetrofit.create(serviceClass);
    }

    /**
     * Removes one cached entry whose URL path equals path. The query is ignored, and an empty path
     * returns at once.
     */
    public static void evict(String path) {
        LogUtil.debug(TAG, "evict: " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            Iterator<String> iterator = CACHE.urls();
            while (iterator.hasNext()) {
                String cUrl = iterator.next();
                Uri uri = Uri.parse(cUrl);
                // The loop stops after the first match. If the cache holds /v1/book?page=1 and
                // /v1/book?page=2, evict("/v1/book") removes only one of them.
                if (path.equals(uri.getPath())) {
                    // Removing through the iterator from Cache.urls() evicts that entry from
                    // OkHttp's cache.
                    iterator.remove();
                    LogUtil.debug(TAG, uri + "has removed");
                    break;
                }
            }

        } catch (Exception e) {
            // Iteration or removal errors are logged and not rethrown.
            Log.e(TAG, "evict cache failed, url: " + path, e);
        }
    }

    /**
     * Returns the bytes currently used by the shared cache, or 0 if reading the size fails.
     */
    public static long getCacheSize() {
        long size = 0;
        try {
            size = CACHE.size();
        } catch (IOException e) {
        }
        return size;
    }

    /**
     * Returns true as soon as any cached URL has exactly this path, whatever its query. An empty
     * path or any error gives false.
     */
    public static boolean hasCache(String path) {
        boolean hasCache = false;
        if (TextUtils.isEmpty(path)) {
            return hasCache;
        }
        try {
            Iterator<String> iterator = CACHE.urls();
            while (iterator.hasNext()) {
                if (path.equals(Uri.parse(iterator.next()).getPath())) {
                    hasCache = true;
                    break;
                }
            }

        } catch (Exception e) {
        }
        return hasCache;
    }

    /**
     * Decides which interceptor branch a request takes. Matching is by substring: a host counts as
     * an ad host when it appears inside the ad base, the partner feed base, the fixed
     * comma-separated list or the stored ad access list.
     */
    private static boolean isAdHost(String host) {
        if (StringUtil.isEmpty(host)) {
            return false;
        }
        if (!StringUtil.isEmpty("http://ads.adplatform.example/") && "http://ads.adplatform.example/".contains(host)) {
            return true;
        }
        if (!StringUtil.isEmpty("https://feed.adpartner.example/") && "https://feed.adpartner.example/".contains(host)) {
            return true;
        }

        // The fixed list is one comma-joined string, so a single contains call covers every entry.
        if ("http://203.0.113.10/,http://203.0.113.11/,http://203.0.113.12/".contains(host)) {
            return true;
        }

        // An empty or missing stored list never matches.
        return !StringUtil.isEmpty(ReaderPrefs.getAccessAdIps()) && ReaderPrefs.getAccessAdIps().contains(host);
    }

    /**
     * Assigned in the static initialiser; holds no interceptors or cache.
     */
    private static final OkHttpClient sSimpleOkHttpClient;

    /**
     * Gives callers the bare client, whose requests get none of the headers, signing or reporting
     * added by the interceptors above.
     */
    public static OkHttpClient getAdSimpleOkHttpClient() {
        return sSimpleOkHttpClient;
    }
}
