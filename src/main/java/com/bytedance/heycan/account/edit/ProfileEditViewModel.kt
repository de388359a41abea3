/*
 * Holds the state behind the profile edit dialog and runs nickname and summary saves. Each save
 * first compares the new text with the value read from account; nickname saves also check chars
 * and length. It then checks the network, sets loading to true and sends a map from
 * buildUpdateParams through accountService.a with a callback. The callback clears loading and
 * reports the outcome on saveResult, which is true only for a non-null response. On that path it
 * passes a response field to account.c or account.d and calls notifyUserInfoChanged. Messages go
 * out on errorEvent as a (text, "other") pair.
 */
package com.bytedance.heycan.account.edit

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.diff.getGb18030Length
import com.bytedance.heycan.util.DeviceInfoUtil
import com.bytedance.sdk.account.api.a.b_2
import com.bytedance.sdk.account.api.e
import com.bytedance.sdk.account.c.g
import com.bytedance.sdk.account.d.a.a.a_2
import com.bytedance.sdk.account.d.a.a.c_2
import org.json.JSONObject

class ProfileEditViewModel : ViewModel() {

    private val accountService = com.bytedance.sdk.account.d.a_2.a()

    private val userInformationChangedNotifier = AccountDependencies.instance.lynxEventSender

    /**
     * Set true just before each request; set false in every callback path and when checkNetwork
     * fails.
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * Gets false for unchanged text, failed validation, no network, a null response or the error
     * callback, and true only after a non-null response.
     */
    val saveResult = com.bytedance.heycan.ui.event.SingleLiveEvent<Boolean>()

    /**
     * first is the message text; second is "other" on every path here.
     */
    val errorEvent =  com.bytedance.heycan.ui.event.SingleLiveEvent<Pair<String, String>>()

    /**
     * Must be set through initAccount before profile is read or a save, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var account: e

    fun initAccount(context: Context) {
        account = g.a(context)
    }

    /**
     * Built anew on each read, and any null from account becomes an empty string.
     */
    val profile: ProfileModel
        get() = ProfileModel(
            account.d() ?: "",
            account.e() ?: "",
            account.g() ?: ""
        )

    /**
     * 保存用户昵称
     */
    fun saveNickname(name: String) {
        // Text equal to account.e() ends with saveResult false and no errorEvent message;
        // saveSummary does the same with account.g().
        if (name == account.e()) {
            saveResult.dispatchValue(false)
            return
        }
        var isNameLegal = false
        var hasIllegalChar = false
        // Every char must be CJK-block, a letter or a digit, and getGb18030Length must reach 4, so
        // "ab" has 2 and fails. A disallowed char sets hasIllegalChar, whose message takes
        // precedence over the length message.
        name.toCharArray().let {
            isNameLegal = name.getGb18030Length() >= 4
            it.forEach { c ->
                if (!isCjkChar(c) && !isLetterChar(c) && !isDigitChar(c)) {
                    isNameLegal = false
                    hasIllegalChar = true
                }
                if (name.getGb18030Length() < 4) {
                    isNameLegal = false
                }
            }
        }

        if (!isNameLegal) {
            saveResult.dispatchValue(false)
            if (hasIllegalChar) {
                errorEvent.dispatchValue(Pair(AccountDependencies.instance.application.getString(R.string.nick_name_illegal), "other"))
            } else {
                errorEvent.dispatchValue(Pair(AccountDependencies.instance.application.getString(R.string.nick_name_char_count_illegal), "other"))
            }
            return
        }
        // checkNetwork has already dispatched the failure, so this only returns.
        if (!checkNetwork()) {
            return
        }
        loading.value = true
        // Only the "name" key is sent, together with an empty JSONObject.
        accountService.a(buildUpdateParams(name, null), JSONObject(),
            object : a_2 {
                override fun a_(response: b_2?) {
                    // The cast to c_2? lets null through, but throws ClassCastException for a
                    // non-null response of another type.
                    onUpdateSuccess(response as c_2?)
                }

                fun onUpdateSuccess(response: c_2?) {
                    loading.value = false
                    // A null response counts as failure: saveResult is false and no message is
                    // sent.
                    if (response != null) {
                        account.c(response.k.a)
                        notifyUserInfoChanged()
                        saveResult.dispatchValue(true)
                    } else {
                        saveResult.dispatchValue(false)
                    }
                }

                override fun a(response: c_2?, errorCode: Int) {
                    loading.value = false
                    saveResult.dispatchValue(false)
                    // A message is sent only when both response and its g are non-null; this path
                    // uses postDispatchValue where the others use dispatchValue.
                    response?.g?.let {
                        errorEvent.postDispatchValue(Pair(it, "other"))
                    }
                }
            })
    }

    /**
     * 保存用户简介
     */
    fun saveSummary(summary: String) {
        // Summaries skip char and length checks; only equality and the network are checked.
        if (summary == (account.g())) {
            saveResult.dispatchValue(false)
            return
        }
        if (!checkNetwork()) {
            return
        }
        loading.value = true
        // The summary request sends only the "description" key and adds a true argument that the
        // nickname request does not pass.
        accountService.a(buildUpdateParams(null, summary), JSONObject(),
            true, object : a_2 {
                override fun a_(response: b_2?) {
                    onUpdateSuccess(response as c_2?)
                }

                fun onUpdateSuccess(response: c_2?) {
                    loading.value = false
                    if (response != null) {
                        account.d(response.k.c)
                        notifyUserInfoChanged()
                        saveResult.dispatchValue(true)
                    } else {
                        saveResult.dispatchValue(false)
                    }
                }

                override fun a(response: c_2?, errorCode: Int) {
                    loading.value = false
                    saveResult.dispatchValue(false)
                    response?.g?.let {
                        errorEvent.postDispatchValue(Pair(it, "other"))
                    }
                }
            })
    }


    /**
     * A null argument leaves its key out, so each save sends a single key, "name" or
     * "description".
     */
    private fun buildUpdateParams(nickName: String?, summary: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (nickName != null) {
            params["name"] = nickName
        }
        if (summary != null) {
            params["description"] = summary
        }
        return params
    }

    fun notifyUserInfoChanged() {
        // lynxEventSender may be null, in which case no event is sent.
        userInformationChangedNotifier?.invoke("userInformationChanged", null)
    }

    /**
     * On no network, sets loading false, dispatches saveResult false and an account_net_error
     * message, then returns false so the caller stops.
     */
    private fun checkNetwork(): Boolean {
        if (!DeviceInfoUtil.isNetworkAvailable(AccountDependencies.instance.application)) {
            loading.value = false
            saveResult.dispatchValue(false)
            errorEvent.dispatchValue(
                Pair(
                    AccountDependencies.instance.application.getString(R.string.account_net_error),
                    "other")
            )
            return false
        }
        return true
    }

    /**
     * 是否是汉字
     */
    private fun isCjkChar(c: Char): Boolean {
        // Matches chars in the listed blocks. These include General Punctuation and Halfwidth and
        // Fullwidth Forms, so an em dash or a fullwidth letter also passes the nickname check.
        val ub = Character.UnicodeBlock.of(c)
        return ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
    }

    private fun isLetterChar(c: Char): Boolean {
        // Character.isLetter accepts letters of any script, not only Latin.
        return Character.isLetter(c)
    }

    private fun isDigitChar(c: Char): Boolean {
        // Character.isDigit accepts any Unicode decimal digit, not only 0-9.
        return Character.isDigit(c)
    }
}
