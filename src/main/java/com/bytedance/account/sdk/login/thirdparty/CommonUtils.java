/*
 * Static helpers for the login screens. They cover phone input formatting and checks, a loose
 * email check, pixel and screen maths, button corner radii, and drawable lookup by resource name.
 * They also cache the page config in LoginSpStore, keyed by its hash code. The JSON helpers
 * compare and hash JSONObject maps without regard to key order, so a hash agrees with the equality
 * check. getBackIcon and getCloseIcon choose an icon name from the page's own config, then from
 * the global page config, and fall back to a bundled drawable.
 */
package com.bytedance.account.sdk.login.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.config.LoginPageConfig;
import com.bytedance.account.sdk.login.config.PageConfig;
import com.bytedance.account.sdk.login.page.config.BasePageConfig;
import com.bytedance.heycan.R;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * 格式化 XXX XXXX XXXX 的这种格式
     */
    public static void formatWithSpaces(CharSequence s, EditText editText, TextWatcher textWatcher) {
        // Spaces at indexes 3 and 8 are kept unless they are the last character; every other space
        // is dropped and a space is put back before the 4th and 8th digit. Typing "1381" gives
        // "138 1" with the cursor moved from 4 to 5; deleting to "138 " gives "138" with the
        // cursor at 3.
        if (s == null || s.length() == 0 || editText == null || textWatcher == null) {
            return;
        }
        int index = editText.getSelectionEnd();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if ((i != 3 && i != 8) || i == s.length() - 1) {//减1判断是不是最后一个
                //空格逻辑1：以下为空格判断逻辑
                if (s.charAt(i) == ' ') {
                    // The cursor only moves for changes before it, so editing in the middle keeps
                    // it beside the same digit.
                    if (i < editText.getSelectionEnd()) {
                        index--;//空格删除了，所以索引要移动
                    }
                    continue;//遇空格继续下一次循环
                }
            }

            sb.append(s.charAt(i));//空格逻辑2：不是空格添加到sb

            // Lengths 4 and 9 are the points where the digit just appended must be pushed past a
            // new space.
            if (sb.length() == 4 || sb.length() == 9) {//空格逻辑3：判断是否是分割点3,8的位置，如果是添加空格不是的话就不添加
                if (sb.charAt(sb.length() - 1) != ' ') {
                    sb.insert(sb.length() - 1, ' ');//空格逻辑4：在最后一个字符前插入空格
                    if (i < editText.getSelectionEnd()) {
                        index++;//如果删除的位置小于索引位置，索引位置添加
                    }
                }
            }
        }

        // Unchanged text skips setText, so the watcher sees no second change and the cursor is
        // left alone.
        if (!s.toString().equals(sb.toString())) {//新字符串与输入字符串不一致时再赋值
            editText.removeTextChangedListener(textWatcher);
            editText.setText(sb.toString());//setText会激活textWatcher，这里removeTextChangedListener一下
            String textNew = editText.getText().toString();
            if (!TextUtils.isEmpty(textNew)) {
                // The cursor is clamped to the new length, because EditText.setSelection throws
                // when the index lies past the text.
                if (index > textNew.length()) {
                    index = textNew.length();
                }
            } else {
                index = 0;
            }
            editText.setSelection(index);
            editText.addTextChangedListener(textWatcher);//添加回来
        }
    }

    /**
     * 判断当前的 CharSequence 是否以 +86 开头
     */
    public static boolean hasChinaCountryCode(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return target.toString().startsWith("+86");
    }

    /**
     * 校验是否是手机号
     */
    public static boolean isValidPhoneNumber(CharSequence number) {
        boolean valid;
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            // With a "+86" prefix, or 11 characters and no leading '+', the text must be 1 and ten
            // digits: "13812345678" and "+8613812345678" pass, "23812345678" fails. Anything else
            // only needs an optional '+' and digits, so "12345" passes. "138 1234 5678" fails,
            // because spaces match neither pattern.
            if (hasChinaCountryCode(number) || (number.charAt(0) != '+' && number.length() == 11)) {
                valid = Pattern.compile("^(\\+86)?1\\d{10}$").matcher(number).matches();
            } else {
                valid = Pattern.compile("^\\+?[0-9]+").matcher(number).matches();
            }
        }
        return valid;
    }

    /**
     * 校验是否是邮箱
     */
    public static boolean isValidEmail(String email) {
        // Only checks that an '@' exists and is not at either end: "a@b" passes, "@b" fails. A
        // null argument throws NullPointerException.
        return email.contains("@") && !email.startsWith("@") && !email.endsWith("@");
    }

    /**
     * 将 dp 转换为 px值
     */
    public static float dp2px(Context context, float dpValue) {
        // A null context gives 0. Otherwise the 0.5 added makes a later int cast round: 10 dp at
        // density 2.75 gives 28.0.
        if (context == null) {
            return 0;
        }
        //获取当前手机的像素密度(1个dp对应几个px)
        float scale = context.getResources().getDisplayMetrics().density;
        //dp*像素密度+0.5f
        return (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static void setButtonCornerRadius(final Button button, Drawable bg, final float cornerRadius) {
        // Values strictly between 0 and 1 are a fraction of the button height: 0.5 on a 120 px
        // button gives 60 px. Other values are pixels, and negative values are ignored.
        if (cornerRadius < 0) {
            return;
        }
        final int height = button.getHeight();
        // Before the first layout the height is 0, so a fractional radius waits for the next
        // layout; the listener removes itself and retries once.
        if (height == 0 && cornerRadius > 0 && cornerRadius < 1) {
            // view 高度为 0，添加 layoutChangeListener, 监听 layout 后再重设 cornerRadius
            button.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    button.removeOnLayoutChangeListener(this);
                    setButtonCornerRadius(button, bg, cornerRadius);
                }
            });
        } else if (bg instanceof GradientDrawable) {
            if (cornerRadius > 0 && cornerRadius < 1) {
                ((GradientDrawable) bg).setCornerRadius(height * cornerRadius);
            } else {
                ((GradientDrawable) bg).setCornerRadius(cornerRadius);
            }
        } else if (bg instanceof StateListDrawable) { // 分别设置每种状态的 cornerRadius
            // getStateCount and getStateDrawable are reached by reflection, and each state
            // drawable is handled by recursion. Any exception is swallowed, so the states not yet
            // reached keep their old radius. Drawables of other types are left untouched.
            Method getStateCount = null;
            Method getStateDrawable = null;
            try {
                getStateCount = StateListDrawable.class.getMethod("getStateCount");
                getStateCount.setAccessible(true);
                getStateDrawable = StateListDrawable.class.getMethod("getStateDrawable", int.class);
                getStateDrawable.setAccessible(true);
                int stateCount = (int) getStateCount.invoke(bg);
                for (int i = 0; i < stateCount; i++) {
                    Drawable d = (Drawable) getStateDrawable.invoke(bg, i);
                    setButtonCornerRadius(button, d, cornerRadius);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until an Activity turns up. The loop
     * body runs once; a context that is not a wrapper, such as the base of an application context,
     * gives null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        Context _context = context;
        while (true) {
            if (_context instanceof ContextWrapper) {
                if (_context instanceof Activity) {
                    return (Activity) _context;
                } else {
                    return getActivity(((ContextWrapper) _context).getBaseContext());
                }
            }
            return null;
        }

    }

    public static Drawable getDrawableByName(Context context, String iconName) {
        if (context == null) {
            return null;
        }

        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        if (resources == null || TextUtils.isEmpty(iconName)) {
            return null;
        }

        // getIdentifier returns 0 when the app package has no drawable of that name.
        int resId = resources.getIdentifier(iconName, "drawable", packageName);
        if (resId <= 0) {
            AccountLogger.debug("CommonUtils", "resId is invalid");
            return null;
        }

        return resources.getDrawable(resId);
    }

    public static boolean isEqual(Object obj1, Object obj2) {
        // Null-safe: two nulls are equal, and a single null is never equal to a non-null value.
        return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
    }

    public static int hashOf(Object... args) {
        // Arrays.hashCode over the varargs, so hashOf(x) is 31 + x.hashCode(), or 31 for null.
        return Arrays.hashCode(args);
    }

    /**
     * 保存 ui 配置到 sp
     */
    public static void saveUiConfig(LoginPageConfig config) {
        if (config == null) {
            return;
        }
        // The config is written only when its hash code differs from the stored one, so saving an
        // unchanged config costs nothing. The content is config.toString(), which loadUiConfig
        // later hands to LoginPageConfig.parse.
        String hashcode = LoginSpStore.getInstance().getString("key_cache_config_hashcode", "");
        String newHashcode = String.valueOf(config.hashCode());
        if (!TextUtils.equals(newHashcode, hashcode)) {
            LoginSpStore.getInstance().putString("key_cache_config_hashcode", newHashcode);

            String content = config.toString();
            LoginSpStore.getInstance().putString("key_cache_config_content", content);
            AccountLogger.warn("dev_user", "save ui config in sp: " + content);
        }
    }

    public static LoginPageConfig loadUiConfig() {
        // With nothing cached, "{}" is parsed, with the context from LoginManager's provider.
        String cache = LoginSpStore.getInstance().getString("key_cache_config_content", "{}");
        return LoginPageConfig.parse(LoginManager.getInstance().contextProvider.getContext(), cache);
    }

    public static String intToString(int number) {
        // Eight upper-case hex digits, alpha first; 0xFF112233 gives "#FF112233" and 0x80 gives
        // "#00000080".
        return String.format("#%08X", number);
    }

    public static JSONObject buildJsonPair(Pair<String, String> params, String key1, String key2) {
        if (params == null) {
            return null;
        }
        // Equal keys are rejected because the second put would overwrite the first.
        if (key1 == null || key2 == null || key1.equals(key2)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key1, params.first);
            jsonObject.put(key2, params.second);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public static <T> boolean isJsonMapEqual(Map<T, JSONObject> json1Map, Map<T, JSONObject> json2Map) {
        if (json1Map == json2Map) {
            return true;
        }
        // Same size plus each key of the first map present in the second, with deep-equal values,
        // makes the check symmetric.
        if (json1Map == null || json2Map == null || json1Map.size() != json2Map.size()) {
            return false;
        }
        for (T key : json1Map.keySet()) {
            if (!json2Map.containsKey(key)) {
                return false;
            }
            JSONObject json1 = json1Map.get(key);
            JSONObject json2 = json2Map.get(key);
            if (!isJsonEqual(json1, json2)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isJsonEqual(JSONObject json1, JSONObject json2) {
        if (json1 == json2) {
            return true;
        }
        if (json1 == null || json2 == null || json1.length() != json2.length()) {
            return false;
        }

        Iterator<String> iterator = json1.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value1, value2;
            value1 = json1.opt(key);
            value2 = json2.opt(key);
            // A key missing from json2 makes opt return null. Values must also have the exact same
            // class, so Integer 1 and Long 1 differ.
            if (value2 == null || (value1.getClass() != value2.getClass())) {
                return false;
            }
            // Nested objects are compared by recursion; all other values fall back to equals.
            if (value1 instanceof JSONObject) {
                if (!isJsonEqual((JSONObject) value1, (JSONObject) value2)) {
                    return false;
                }
            } else if (!value1.equals(value2)) {
                return false;
            }
        }
        return true;
    }

    public static <T> int hashJsonMap(Map<T, JSONObject> jsonMap) {
        int result = 0;
        // Each entry adds key-hash XOR value-hash, so the sum does not depend on iteration order.
        // A null map throws.
        for (Map.Entry<T, JSONObject> entry : jsonMap.entrySet()) {
            result += (hashOf(entry.getKey()) ^ hashJson(entry.getValue()));
        }
        return result;
    }

    public static int hashJson(JSONObject json) {
        Iterator<String> iterator = json.keys();
        int result = 0;
        String key;
        Object value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = json.opt(key);
            int valueHash = 0;
            if (value instanceof JSONObject) {
                valueHash = hashJson((JSONObject) value);
            } else {
                valueHash = hashOf(value);
            }
            // With key "a" and value 1: hashOf("a") is 31+97=128, hashOf(1) is 31+1=32, and 128^32
            // adds 160 to the result.
            result += (hashOf(key) ^ valueHash);
        }
        return result;
    }

    public static Drawable getBackIcon(Context context, BasePageConfig config) {
        if (context == null) {
            // A null context is replaced by the one from LoginManager's provider.
            context = LoginManager.getInstance().contextProvider.getContext();
        }
        String backIconName = config != null ? config.backIconResourceName : "";
        PageConfig pageConfig = LoginManager.getInstance().getLoginPageConfig().pageConfig;
        // The page's own backIconResourceName wins; the global pageConfig name is used only when
        // it is empty.
        if (TextUtils.isEmpty(backIconName) && pageConfig != null) {
            backIconName = pageConfig.backIconName;
        }

        if (!TextUtils.isEmpty(backIconName)) {
            // A name that resolves to no drawable falls through to the bundled back icon, rather
            // than returning null.
            Drawable drawable = CommonUtils.getDrawableByName(context, backIconName);
            if (drawable != null) {
                return drawable;
            }
        }

        return context.getResources().getDrawable(R.drawable.account_x_ic_back);
    }

    public static Drawable getCloseIcon(Context context, BasePageConfig config) {
        if (context == null) {
            context = LoginManager.getInstance().contextProvider.getContext();
        }
        // The close icon is chosen in the same order: page config, then global pageConfig, then
        // the bundled close drawable.
        String closeIconName = config != null ? config.closeIconResourceName : "";
        PageConfig pageConfig = LoginManager.getInstance().getLoginPageConfig().pageConfig;
        if (TextUtils.isEmpty(closeIconName) && pageConfig != null) {
            closeIconName = pageConfig.closeIconName;
        }

        if (!TextUtils.isEmpty(closeIconName)) {
            Drawable drawable = CommonUtils.getDrawableByName(context, closeIconName);
            if (drawable != null) {
                return drawable;
            }
        }
        return context.getResources().getDrawable(R.drawable.account_x_ic_close);
    }

}
