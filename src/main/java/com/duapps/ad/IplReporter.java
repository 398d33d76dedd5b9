/*
 * Sends each ReportListener event as an encrypted JSON payload through a reporter from the mobula
 * report SDK, always under stype "ipl_ua". The constructor must run first: it stores the
 * application context, checks the SDK's stype field and fills the static reporter that every send
 * uses. buildPayload adds a timestamp and version to the JSON and makes a fresh AES key for each
 * payload. It encrypts the JSON with that key using AES/ECB and encrypts the key with the embedded
 * RSA public key. It then sends fields a, b and c: the key hash, the wrapped key and the
 * ciphertext. checkOrganic starts two asynchronous lookups whose callbacks send their results the
 * same way.
 */
package com.duapps.ad;

import android.content.Context;

import com.daldato.dxservice.stat.EncryptionUtil;
import com.daldato.dxservice.stat.EventConfig;
import com.daldato.library.notify.utils.PackageUtils;
import com.daldato.library.securestorage.utils.Base64;
import com.daldato.library.securestorage.utils.HexUtils;
import com.ipl.iplclient.basic.IPLLib;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class IplReporter implements ReportListener {
    /**
     * Static and shared by all instances and by the static callbacks; null until a constructor has
     * run.
     */
    private static com.baidu.mobula.reportsdk.e reporter;
    /**
     * Static, so each new instance replaces the context that reportInstallInfo and checkOrganic
     * use.
     */
    private static Context context;
    /**
     * Computed once at class load from the same key string that buildPayload passes to encryptRsa,
     * and sent as field "a".
     */
    private final static String publicKeyHash = EncryptionUtil.encryptSHA1("MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI".getBytes());

    public IplReporter(Context context, IPLLib.c config) {
        this.context = context.getApplicationContext();
        // Runs before the reporter is obtained, so an SDK whose stype does not match throws from
        // the constructor.
        checkStypeField();
        reporter = com.baidu.mobula.reportsdk.e.b(this.context);
        com.baidu.mobula.reportsdk.e.a(LogConfig.REPORT_MODE);
        com.baidu.mobula.reportsdk.i.b(config.g);
    }

    /**
     * A null or blank input, or any failure, returns the input as it was; otherwise the result is
     * upper or lower hex of the ciphertext, two characters per byte.
     */
    public static synchronized String encryptAes(String data, String aesKey) {
        String dstStr = data;
        try {
            if (data != null && data.trim().length() != 0) {
                // The key string is Base64 of raw key bytes, as produced by generateAesKey.
                byte[] keyByte = Base64.decode(aesKey,0);
                SecretKey aesSeckey = new SecretKeySpec(keyByte, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, aesSeckey);
                byte[] src = data.getBytes("utf-8");
                byte[] encrypted = cipher.doFinal(src);
                // PKCS5 padding rounds up to 16-byte blocks, so 20 bytes of text become 32 bytes,
                // or 64 hex characters.
                dstStr = HexUtils.byteArrayToHexString(encrypted);
            }
        } catch (Exception e) {
            if (LogConfig.logEnabled) Logger.d("stat.EncryptionUtil", "Failed to encrypt via AES.", e);
        }
        return dstStr;
    }

    private static void sendJson(JSONObject json) {
        // Sends the payload string with the fixed stype "ipl_ua" and the value 0.
        reporter.a("ipl_ua", buildPayload(json), 0);
    }

    private static String buildPayload(JSONObject json) {
        JSONObject jo = new JSONObject();
        try {
            // Adds "et" and "v" to the caller's object itself, so any JSON passed in is changed.
            json.put("et", System.currentTimeMillis());
            json.put("v", "2.4.0.1");
            if (LogConfig.logEnabled) {
                Logger.d("IPLLibDefaultSender", "time: " + System.currentTimeMillis() + " stype: ipl_ua js: " + json.toString());
            }
            // A new key for every payload; if generation fails, the key from EventConfig is used
            // instead.
            String aesKey = generateAesKey();
            String encryptedAeskey = encryptRsa(aesKey, "MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI");
            jo.put("a", publicKeyHash);
            jo.put("b", encryptedAeskey);
            jo.put("c", encryptAes(json.toString(), aesKey));

        } catch (JSONException e) {
            if (LogConfig.logEnabled) Logger.e("IPLLibDefaultSender", e.toString());
        }
        if (LogConfig.logEnabled) {
            Logger.d("IPLLibDefaultSender", "time: " + System.currentTimeMillis() + " Encrypted json: " + jo.toString());
        }
        return jo.toString();
    }

    /**
     * Accepts only a public String field named "b" on the SDK class whose value on the reporter
     * instance equals "ipl_ua"; anything else throws IllegalStateException.
     */
    private void checkStypeField() {
        try {
            Field f = com.baidu.mobula.reportsdk.e.class.getField("b");
            if (f.getType().getName().equals(String.class.getName())
                    && "ipl_ua".equals(f.get(com.baidu.mobula.reportsdk.e.b(context)))) {
                return;
            }
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Mobula report sdk does not support.");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Mobula stype access failed.");
        }

        // Reached when the field exists but its type is not String or its value differs.
        throw new IllegalStateException("Mobula stype for ipl does not match.");
    }


    /**
     * Wraps a single key and value in a JSON object and sends it through the same encrypted
     * payload path.
     */
    private static void sendField(String field, String value) {
        try {
            JSONObject o = new JSONObject();
            o.put(field, value);
            reporter.a("ipl_ua", buildPayload(o), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 128 bits gives a 16-byte key, which is Base64-encoded for transport and decoded again in
     * encryptAes.
     */
    private static String generateAesKey() {
        String AESKey = null;
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128);
            //要生成多少位，只需要修改这里即可128, 192或256
            SecretKey sk = kg.generateKey();
            byte[] b = sk.getEncoded();
            AESKey = new String(Base64.encode(b, 0));

        } catch (Exception e) {
            if (LogConfig.logEnabled) Logger.e("IPLLibDefaultSender", e.toString());
            AESKey = EventConfig.getAESKeyStr();
        }
        return AESKey;
    }

    /**
     * 使用RSA加密
     *
     * @param srcStr 待加密的字符串
     */
    private static synchronized String encryptRsa(String srcStr, String encryptPubKey) {
        String dstStr = srcStr;
        try {
            if (srcStr == null || srcStr.trim().length() == 0) {
                return srcStr;
            }
            byte[] publicKeyBytes = null;
            publicKeyBytes = Base64.decode(encryptPubKey.getBytes(), 0);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] src = srcStr.getBytes("utf-8");
            byte[] encrypted = cipher.doFinal(src);
            dstStr = HexUtils.byteArrayToHexString(encrypted);
        } catch (Exception e) {
            if (LogConfig.logEnabled) Logger.d("stat.EncryptionUtil", "Failed to encrypt via RSA.", e);
        }
        return dstStr;
    }


    /**
     * Sends "ipl_start" with the value "start".
     */
    public void reportStart() {
        if (LogConfig.logEnabled) Logger.i("IPLLibDefaultSender", "report start");
        sendField("ipl_start", "start");
    }

    @Override
    public void reportInstaller(Context context) {
        String installer = PackageUtils.getPackageInstaller(context, context.getPackageName());
        // A null installer is sent as an empty string.
        this.reportKeyValue("ipl_installer", installer != null ? installer : "");
    }

    @Override
    public void reportActive(ActiveLevel activeLevel) {
        if (LogConfig.logEnabled) Logger.i("IPLLibDefaultSender", "report active" + activeLevel.name());
        sendField("ipl_active", activeLevel.name());

        // Every level except LEVEL_6 also sends a start event and asks IPLLib for a periodic
        // status report.
        if (!activeLevel.equals(ActiveLevel.LEVEL_6)) {
            reportStart();
            IPLLib.tryReportPeriodStatus();
        }
    }

    /**
     * Sends a non-null token under "ipl_tk"; a null token is only logged.
     */
    private static final IPLLib.Callback<JSONObject> tokenCallback = new IPLLib.Callback<JSONObject>() {
        @Override
        public void onResult(JSONObject token) {
            if (token != null) {
                try {
                    JSONObject envelope = new JSONObject();
                    envelope.put("ipl_tk", token);
                    sendJson(envelope);
                } catch (JSONException e) {
                    if (LogConfig.logEnabled) Logger.d("IPLLibDefaultSender", "TK status report error", e);
                }
            } else {
                if (LogConfig.logEnabled) Logger.w("IPLLibDefaultSender", "TK json not ready");
            }
        }
    };

    private static final IPLLib.Callback<Boolean> organicCallback = new IPLLib.Callback<Boolean>() {
        @Override
        public void onResult(Boolean isOrganic) {
            // Sends "isorg" for true and "notorg" for false.
            sendField("ipl_org", isOrganic ? "isorg" : "notorg");
        }
    };

    /**
     * Must run off the main thread unless the advertising id is already cached, because
     * getAdvertisingId throws IllegalStateException there and only JSONException is caught here.
     */
    @Override
    public void reportInstallInfo(InstallInfo installInfo) {
        try {
            JSONObject ii = new JSONObject();
            ii.put("install_time", installInfo.getInstallTime());
            ii.put("sign", installInfo.getSign());
            ii.put("lc", installInfo.getLaunchChannel());
            ii.put("referrer", installInfo.getReferrer());
            ii.put("deep_link", installInfo.getDeeplinkContent());
            ii.put("deep_link_time", installInfo.getFetchedTime());
            ii.put("deep_link_retry", installInfo.getRetryCount());
            ii.put("aid", installInfo.getAndroidId());
            ii.put("gaid", AdvertisingIdHelper.getAdvertisingId(context));
            ii.put("installer", installInfo.getInstallerPackage(context));
            JSONObject envelope = new JSONObject();
            // The install info is nested as a JSON string, not as an object.
            envelope.put("ipl_install_info", ii.toString());
            sendJson(envelope);
        } catch (JSONException e)  {
            if (LogConfig.logEnabled) Logger.d("IPLLibDefaultSender", e.toString(), e);
        }
    }

    @Override
    public void reportReferrer(ReferrerInfo referrerInfo) {
        sendField("ipl_install_referrer", referrerInfo.getContent());
    }

    /**
     * Sends nothing; the id it receives is ignored.
     */
    @Override
    public void reportUnused(String aid) {
    }

    @Override
    public void reportSign(String sign) {
        sendField("ipl_sign", sign);
    }

    @Override
    public void reportKeyValue(String k, String v) {
        sendField(k, v);
    }

    /**
     * The caller's object gets "et" and "v" added by buildPayload.
     */
    @Override
    public void reportJson(JSONObject json) {
        sendJson(json);
    }

    @Override
    public void reportAlive() {
        if (LogConfig.logEnabled) Logger.i("IPLLibDefaultSender", "report alive");
        sendField("ipl_alive", "alive");
    }

    /**
     * Both lookups report through the static callbacks, which send results with the shared
     * reporter whenever they complete.
     */
    @Override
    public void checkOrganic() {
        if (LogConfig.logEnabled) Logger.d("IPLLibDefaultSender", "Start confirming organic status...now: " + IPLLib.isOrganicUser());
        IPLLib.confirmIsOrganicUser(organicCallback);
        OrganicChecker.fetchTokenInfo(context, tokenCallback);
    }
}
