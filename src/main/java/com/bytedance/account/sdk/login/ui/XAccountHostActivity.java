/*
 * Hosts one account flow (login, verify, change mobile or change password) as fragments in a
 * single container. initPage reads the flow type from the launching intent, picks a start page,
 * starts the matching LoginFlowManager task and shows the first fragment. Pages then call the
 * HostCallback methods to push a page onto the back stack, swap the current page, or end the flow.
 * createFragment turns an integer page type into a fragment, trying LoginManager's view factory
 * first, and gives each fragment it builds the intent extras as arguments. finishFlow maps the
 * same flow type back to a task class and reports a result before the activity finishes.
 */
package com.bytedance.account.sdk.login.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.flow.ActiveHolder;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.flow.task.ChangeMobileTask;
import com.bytedance.account.sdk.login.flow.task.LoginTask;
import com.bytedance.account.sdk.login.flow.task.TicketTask;
import com.bytedance.account.sdk.login.flow.task.VerifyTask;
import com.bytedance.account.sdk.login.page.config.LoginConfig;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;
import com.bytedance.account.sdk.login.thirdparty.DebugFlags;
import com.bytedance.account.sdk.login.thirdparty.KeyboardUtils;
import com.bytedance.account.sdk.login.ui.bindmobile.BindMobileSmsFragment;
import com.bytedance.account.sdk.login.ui.bindmobile.OneClickBindFragment;
import com.bytedance.account.sdk.login.ui.change.ChangeMobileFragment;
import com.bytedance.account.sdk.login.ui.change.ChangeMobileSmsCodeFragment;
import com.bytedance.account.sdk.login.ui.change.ChangePasswordCodeFragment;
import com.bytedance.account.sdk.login.ui.change.ChangePasswordFragment;
import com.bytedance.account.sdk.login.ui.fragment.NormalOneLoginFragment;
import com.bytedance.account.sdk.login.ui.fragment.OneClickLoginFragment;
import com.bytedance.account.sdk.login.ui.fragment.OneLoginFragment;
import com.bytedance.account.sdk.login.ui.fragment.PasswordLoginFragment;
import com.bytedance.account.sdk.login.ui.fragment.SmsLoginFragment;
import com.bytedance.account.sdk.login.ui.mvp.BaseActivity;
import com.bytedance.account.sdk.login.ui.smscode.SmsCodeInputFragment;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.helios.sdk.utils.HeliosActivityUtils;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.impl.AccountApiProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * initPage registers this activity as the ActiveHolder's current host, and onDestroy releases it.
 */
public class XAccountHostActivity extends BaseActivity implements ActiveHolder.Marker, HostCallback {

    /**
     * Read once in initPage from account_flow_type, with 1 when the extra is absent;
     * createNextFragment and finishFlow branch on it.
     */
    private int flowType;

    /**
     * Obtained at the end of initPage and read by finishFlow to build the login and verify
     * results.
     */
    private AccountApi apiClient;

    @Override
    protected void onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this);
        super.onDestroy();
        // Detaches this activity from the shared ActiveHolder that initPage pointed at it.
        ActiveHolder active = LoginFlowManager.getInstance().getActiveHolder();
        if (active != null) {
            active.release(this);
        }
        // Drops a page switch still waiting on its 300 ms delay, so it cannot run after destroy.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Set in onResume and cleared in onStop, not in onPause.
     */
    private boolean resumed;
    /**
     * Work held until the next onResume runs it.
     */
    private final List<PendingTask> pendingTasks = new ArrayList<>();

    @Override
    protected void onResume() {
        HeliosActivityUtils.onActivityResume(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.XAccountHostActivity", "onResume", true);
        super.onResume();
        resumed = true;
        if (!pendingTasks.isEmpty()) {
            Iterator<PendingTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                PendingTask task = iterator.next();
                // Each task is removed before it runs, so a task that throws is not run again on a
                // later resume.
                iterator.remove();
                task.run();
            }
        }
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.XAccountHostActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        HeliosActivityUtils.onActivityStop(this);
        super.onStop();
        resumed = false;
    }

    @Override
    protected void initPage() {
        Intent intent = getIntent();
        int firstPage = 1;
        flowType = intent.getIntExtra("account_flow_type", 1);
        ActiveHolder active = LoginFlowManager.getInstance().getActiveHolder();
        // Lets the flow manager reach this host while the flow is active.
        if (active != null) {
            active.current = this;
        }
        setContentView(R.layout.account_x_activity_account_host);
        Fragment fragment = null;
        switch (flowType) {
            // Covers flow 1 and any flow type not listed below.
            default: {
                // the first configured login method decides the start page
                if (getUiConfig() != null) {
                    LoginConfig loginConfig = getUiConfig().loginConfig;
                    if (loginConfig != null) {
                        // With no UI config or login config the start page stays 1, which
                        // createFragment maps to OneLoginFragment.
                        firstPage = loginConfig.oneKeyLoginOrder.get(0).type;
                    }
                }
                fragment = createFragment(firstPage);
                LoginFlowManager.startTask(LoginTask.class);
                break;
            }
            case 2: {
                // The verify flow starts on SMS bind (51) when the extra is set, otherwise on
                // one-click bind (50).
                if (intent.getBooleanExtra("is_bind_Login", false)) {
                    fragment = createFragment(51);
                } else {
                    fragment = createFragment(50);
                }
                LoginFlowManager.startTask(VerifyTask.class);
                break;
            }
            case 3: {
                // Page 100 is ChangeMobileFragment.
                fragment = createFragment(100);
                // A ticket passed in from outside makes the change-mobile page start in state 2
                // with the ticket already set.
                String changeMobileTicket = getIntent().getStringExtra("outer_change_mobile_ticket");
                if (!TextUtils.isEmpty(changeMobileTicket)) {
                    Bundle arguments = fragment.getArguments();
                    // createFragment has already copied the intent extras in, so the arguments are
                    // null only when the intent carried no extras.
                    if (arguments == null) {
                        arguments = new Bundle();
                        fragment.setArguments(arguments);
                    }
                    arguments.putString("verify_mobile_ticket", changeMobileTicket);
                    arguments.putInt("change_mobile_state", 2);
                }
                LoginFlowManager.startTask(ChangeMobileTask.class);
                break;
            }
            case 4: {
                // Page 101 is ChangePasswordFragment.
                fragment = createFragment(101);
                LoginFlowManager.startTask(TicketTask.class);
                break;
            }
        }
        // Replaced without a back stack entry, so the first page is the root that onBackPressed
        // treats as the end of the flow.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
        apiClient = AccountApiProvider.get(this);
    }

    /**
     * Pushes a page over the current one; the top fragment is hidden, not removed, so it keeps its
     * state and reappears when this entry is popped.
     */
    @Override
    public void showFragment(int pageType, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.account_x_fragment_enter,
                R.anim.account_x_fragment_exit,
                R.anim.account_x_fragment_pop_enter,
                R.anim.account_x_fragment_pop_exit);
        Fragment topFragment = fm.findFragmentById(R.id.fl_container);
        if (topFragment != null) {
            transaction.hide(topFragment);
        }
        Fragment fragment = createFragment(pageType);
        Bundle destArgs = fragment.getArguments();
        // Caller args are merged over the intent extras that createFragment set, so the caller
        // wins on a shared key; when both are null the fragment gets null arguments.
        if (args != null) {
            if (destArgs != null) {
                destArgs.putAll(args);
            } else {
                destArgs = args;
            }
        }
        fragment.setArguments(destArgs);
        // The class name serves as both the fragment tag and the back stack entry name.
        String tag = fragment.getClass().getName();
        transaction.add(R.id.fl_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();//提交显示
    }

    /**
     * Created lazily by switchFragment on the thread that calls it.
     */
    private Handler uiHandler;

    @Override
    public void showNextFlow(int pageType, Bundle args) {
        // Same as showFlow, except that createNextFragment picks the page that follows pageType.
        Fragment destFragment = createNextFragment(pageType);
        switchFragment(destFragment, args);
    }

    @Override
    public void showFlow(int pageType, Bundle args) {
        Fragment destFragment = createFragment(pageType);
        switchFragment(destFragment, args);
    }

    /**
     * Replaces the current page instead of stacking a new one. With a back stack it waits 300 ms,
     * pops the top entry at once, then adds the new page as a fresh entry with no enter animation.
     * Without a back stack it replaces the root page with no animation.
     */
    private void switchFragment(Fragment fragment, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        // The transaction is begun now but committed only inside the delayed runnable.
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle destArgs = fragment.getArguments();
        if (args != null) {
            if (destArgs != null) {
                destArgs.putAll(args);
            } else {
                destArgs = args;
            }
        }
        fragment.setArguments(destArgs);
        String tag = fragment.getClass().getName();
        if (hasBackStack()) {
            if (uiHandler == null) {
                uiHandler = new Handler();
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the swap if the activity is going away during the delay; isDestroyed
                    // exists only from API 17.
                    if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {// 没销毁才去处理
                        // flag stays set only while the back stack is popped immediately
                        DebugFlags.popImmediate = true;
                        // Popping synchronously puts the new page where the popped one was, so the
                        // stack depth stays the same: root R with entry B becomes root R with
                        // entry C.
                        fm.popBackStackImmediate();
                        DebugFlags.popImmediate = false;
                        transaction.setCustomAnimations(0, 0,
                                R.anim.account_x_fragment_pop_enter,
                                R.anim.account_x_fragment_pop_exit);
                        transaction.add(R.id.fl_container, fragment, tag)
                                .addToBackStack(tag).commitAllowingStateLoss();//提交显示
                    }
                }
            }, 300);
        } else {
            // The root page itself is swapped, so pressing back on the new page still ends the
            // flow.
            transaction.setCustomAnimations(0, 0, 0, 0)
                    .replace(R.id.fl_container, fragment, tag).commitAllowingStateLoss();//提交显示
        }
    }

    /**
     * Unit of work kept in pendingTasks until onResume.
     */
    private static abstract class PendingTask {
        abstract void run();
    }

    /**
     * 直接关闭当前页面
     */
    @Override
    public void goBack() {
        // popBackStack is asynchronous; the pop happens when the FragmentManager next runs its
        // pending operations.
        popFragment();
    }

    /**
     * 是否有可回退的页面
     *
     * @return true：有 false：没有
     */
    @Override
    public boolean hasBackStack() {
        // Counts only pages pushed by showFragment or switchFragment; the root page set in
        // initPage is not an entry.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * 从任意页面退出流程
     */
    @Override
    public void closeFlow() {
        // Ends the flow without cancelling the task first.
        finishFlow(false);
    }

    @Override
    public void finishFlow(boolean exit) {
        KeyboardUtils.hideKeyboard(this);

        Class task = null;
        LoginResult result = null;
        // Only flows 1 and 2 produce a result; flows 3 and 4 pass a null result, and a type
        // outside 1 to 4 leaves both task and result null.
        switch (flowType) {
            case 1:
                task = LoginTask.class;
                // Flow 1 succeeds when the account API reports a logged-in user at this moment.
                result = LoginResult.ofSuccess(apiClient.isLoggedIn());
                break;
            case 2:
                task = VerifyTask.class;
                // Flow 2 succeeds when the account API holds a non-empty ticket.
                result = LoginResult.ofSuccess(!TextUtils.isEmpty(apiClient.getTicket()));
                break;
            case 3:
                task = ChangeMobileTask.class;
                break;
            case 4:
                task = TicketTask.class;
                break;
        }
        if (exit) {
            // When the user backs out, the task is cancelled and then still finished with the same
            // result.
            LoginFlowManager.cancelTask(task);
        }
        LoginFlowManager.finishTask(task, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The root page has no back stack entry, so pressing back on it ends the flow.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
            // The page may react first, but finishFlow(true) runs after it whatever the page does.
            if (fragment instanceof HostCallback.BackPressHandler) {
                ((HostCallback.BackPressHandler) fragment).handleBackPress();
            }
            finishFlow(true);
        } else {
            popFragment();
        }
    }

    // 自动跳到创建的下一个flow界面
    private Fragment createNextFragment(int pageType) {
        // Defaults to the next number, which flows other than 1 and 2 use as is; for example page
        // 100 in flow 3 becomes 101, ChangePasswordFragment.
        int targetType = pageType + 1;
        if (flowType == 1) {
            targetType = getNextFlowType(pageType, getFlowSteps());
        } else if (flowType == 2) {
            // The verify flow never goes past 51: 50 gives 51, and 51 gives 52, which is clamped
            // back to 51.
            if (targetType >= 51) {
                targetType = 51;
            }
        }
        AccountLogger.warn("XAccountHostActivity", "flow fail, auto jump next flow type: current type=" + pageType + ", target type=" + targetType);
        return createFragment(targetType);
    }

    /**
     * Returns the configured login method after current, with 4 as the fallback; createFragment
     * builds 4 as SmsLoginFragment through its default case. Example with order types [1, 3]:
     * current 1 sits at index 0 and gives 3, current 3 is last and gives 4, and a type missing
     * from the list gives 4. Without a list the result is current + 1, so 2 gives 3.
     */
    public static int getNextFlowType(int current, List<LoginConfig.LoginMethod> loginMethods) {
        // Any type of 4 or more, including password page 5, goes straight to 4.
        if (current >= 4) {
            return 4;
        }
        if (loginMethods != null) {
            // indexOf compares the parsed method with the list entries using equals.
            int curIndex = loginMethods.indexOf(LoginConfig.LoginMethod.parseByType(current));
            if (curIndex == -1) {// not in the list
                return 4;
            }
            curIndex++;
            if (curIndex >= loginMethods.size()) {// last in the list
                return 4;
            }
            return loginMethods.get(curIndex).type;
        }
        return current + 1;
    }

    /**
     * Null when there is no UI config or no login config, which makes getNextFlowType fall back to
     * current + 1.
     */
    private List<LoginConfig.LoginMethod> getFlowSteps() {
        if (getUiConfig() != null) {
            LoginConfig loginConfig = getUiConfig().loginConfig;
            if (loginConfig != null) {
                return loginConfig.oneKeyLoginOrder;
            }
        }
        return null;
    }

    private Fragment createFragment(int pageType) {
        Fragment fragment = null;
        final LoginManager host = LoginManager.getInstance();
        // A factory page wins for any type the factory returns non-null for.
        if (host != null && host.viewFactory != null) {
            fragment = host.viewFactory.createPage(pageType);
        }

        if (fragment == null) {
            switch (pageType) {
                case 1:
                    fragment = new OneLoginFragment();
                    break;
                case 2:
                    fragment = new NormalOneLoginFragment();
                    break;
                case 3:
                    fragment = new OneClickLoginFragment();
                    break;
                case 5:
                    fragment = new PasswordLoginFragment();
                    break;
                case 1000:
                    fragment = new SmsCodeInputFragment();
                    break;
                // Types with no case, 4 among them, get the SMS login page.
                default:
                    fragment = new SmsLoginFragment();
                    break;

                // 验证相关的入口
                case 50:
                    fragment = new OneClickBindFragment();
                    break;

                case 51:
                    fragment = new BindMobileSmsFragment();
                    break;

                case 100:
                    fragment = new ChangeMobileFragment();
                    break;

                case 101:
                    fragment = new ChangePasswordFragment();
                    break;
                case 1001:
                    fragment = new ChangeMobileSmsCodeFragment();
                    break;
                case 1002:
                    fragment = new ChangePasswordCodeFragment();
                    break;
            }
        }
        // Every fragment, factory ones included, gets the intent extras as its arguments,
        // replacing any it had; callers then merge their own args over these.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment currently found in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Monitoring hooks wrap the lifecycle calls: Helios is notified first, and ActivityAgent
        // traces mark the start and end of the super call.
        HeliosActivityUtils.onActivityCreate(this, bundle);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.XAccountHostActivity", "onCreate", true);
        super.onCreate(bundle);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.XAccountHostActivity", "onCreate", false);
    }

    @Override
    protected void onPause() {
        HeliosActivityUtils.onActivityPause(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        HeliosActivityUtils.onActivityStart(this);
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.XAccountHostActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.XAccountHostActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bytedance.account.sdk.login.ui.XAccountHostActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
