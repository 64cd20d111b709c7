/*
 * Turns a stored picture description into a URL for a requested size. A description is a plain
 * string, a JSON object, or a JSON array with one object per page. For JSON, getPicJsonObj picks
 * the object, and its "url", optional "w" and "h", and provider "p" go to getPicUrlBySize, which
 * rewrites the URL for that provider and size. JSON parse errors are logged and give null.
 */
package cn.beldavel.android.image;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicInfoManager {
    /**
     * Provider codes matched against the JSON "p" value and the service argument.
     */
    public static final byte IMAGE_SERVICE_PROVIDER_BELDAVEL = 1;
    public static final byte IMAGE_SERVICE_PROVIDER_ALIYUN = 2;
    public static final byte IMAGE_SIZE_ORIGINAL = 0; //原图
    public static final byte IMAGE_SIZE_SMALL = 1;
    public static final byte IMAGE_SIZE_MEDIUM = 2;
    public static final byte IMAGE_SIZE_BIG = 3;

    public static String getPicUrl(String picInfo) {
        return getPicUrl(picInfo, IMAGE_SIZE_ORIGINAL, 0);
    }

    public static String getPicUrl(String picInfo, byte sizeType) {
        return getPicUrl(picInfo, sizeType, 0);
    }

    public static String getPicUrl(String picInfo, byte sizeType, int page) {
        // Null or empty input is returned as it is.
        if (StringUtils.stringIsEmpty(picInfo)) return picInfo;

        String url = null;

        // Any string starting with "h" is treated as a plain URL from the BELDAVEL provider.
        if (picInfo.startsWith("h")) {
            url = getPicUrlBySize(picInfo, IMAGE_SERVICE_PROVIDER_BELDAVEL, sizeType);
        } else if (picInfo.startsWith("{") || picInfo.startsWith("[")) {
            try {
                byte provider = IMAGE_SERVICE_PROVIDER_BELDAVEL;
                JSONObject jsonObject = getPicJsonObj(picInfo, page);
                // An empty array, unparsable JSON or an invalid page yields null.
                if (jsonObject == null) return null;

                if (jsonObject.has("p")) {
                    // Provider defaults to BELDAVEL when "p" is absent.
                    provider = (byte) jsonObject.getInt("p");
                }
                if (jsonObject.has("url")) {
                    // "w" and "h" are optional and matter only for the ALIYUN medium and small
                    // choices.
                    url = getPicUrlBySize(jsonObject.getString("url"),
                            jsonObject.has("w") ? jsonObject.getInt("w") : null,
                            jsonObject.has("h") ? jsonObject.getInt("h") : null,
                            provider,
                            sizeType);
                }
            } catch (Exception e) {
                // A non-numeric "p", "w" or "h" ends up here, and the method returns null.
                Log.e(e);
            }
        } else {
            // Any other string is returned unchanged whatever size is asked for.
            url = picInfo;
        }

        return url;
    }

    public static JSONObject getPicJsonObj(String picInfo) {
        return getPicJsonObj(picInfo, 0);
    }

    /**
     * The page selects an array element, and a page past the end falls back to the first, e.g. a
     * 2-element array with page 5 gives element 0. Input that starts with neither brace gives
     * null.
     */
    public static JSONObject getPicJsonObj(String picInfo, int page) {
        JSONObject jsonObject = null;

        try {
            if (picInfo.startsWith("{")) {
                jsonObject = new JSONObject(picInfo);
            } else if (picInfo.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(picInfo);

                if (jsonArray.length() <= 0) return null;

                if (jsonArray.length() > page) {
                    jsonObject = jsonArray.getJSONObject(page);
                } else {
                    jsonObject = jsonArray.getJSONObject(0);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }

        return jsonObject;
    }

    public static boolean hasMultiPic(String picInfo) {
        if (picInfo == null || picInfo.equals("")) {
            return false;
        }

        // True for any string starting with "[", even a one-element array or text that is not
        // valid JSON.
        if (picInfo.startsWith("[")) {
            return true;
        }

        return false;
    }

    public static String getPicUrlBySize(String omsId, byte service, byte sizeType) {
        return getPicUrlBySize(omsId, null, null, service, sizeType);
    }

    public static String getPicUrlBySize(String omsId, Integer width, Integer height, byte service, byte sizeType) {
        // The original size never rewrites, for every provider.
        if (StringUtils.stringIsEmpty(omsId) || sizeType == PicInfoManager.IMAGE_SIZE_ORIGINAL) {
            return omsId;
        }

        if (service == PicInfoManager.IMAGE_SERVICE_PROVIDER_ALIYUN) {
            if (sizeType == PicInfoManager.IMAGE_SIZE_BIG) {
                return omsId + "@!app-b";
            } else if (sizeType == PicInfoManager.IMAGE_SIZE_MEDIUM) {
                // The ratio uses integer division: 500x1600 gives 1600/500 = 3 and the tall
                // suffix, while 500x1400 gives 2 and the regular one. Width must exceed 450.
                if (width != null && height != null && width > 450 && (height / width)  >= 3) {
                    return omsId + "@!app-m-l";
                } else {
                    return omsId + "@!app-m";
                }
            } else {
                // SMALL and any size code other than BIG and MEDIUM land here, with the same tall
                // test but a width threshold of 80.
                if (width != null && height != null && width > 80 && (height / width)  >= 3) {
                    return omsId + "@!app-s-l";
                } else {
                    return omsId + "@!app-s";
                }
            }
        } else if (service == PicInfoManager.IMAGE_SERVICE_PROVIDER_BELDAVEL) {
            // BELDAVEL prefixes the last path segment, e.g. ".../a/b.jpg" becomes ".../a/m_b.jpg".
            // Medium and big share "m_", and input without "/" is unchanged.
            int pos = omsId.lastIndexOf("/");
            if (pos == -1) {
                return omsId;
            }

            // pos now points at the first character after the last slash.
            pos += 1;

            if (sizeType == PicInfoManager.IMAGE_SIZE_MEDIUM || sizeType == PicInfoManager.IMAGE_SIZE_BIG) {
                return omsId.substring(0, pos) + "m_" + omsId.substring(pos);
            } else {
                // SMALL and any other non-original code get "s_", e.g. ".../a/b.jpg" becomes
                // ".../a/s_b.jpg".
                return omsId.substring(0, pos) + "s_" + omsId.substring(pos);
            }
        }

        // An unknown provider code returns the URL unchanged.
        return omsId;
    }
}
