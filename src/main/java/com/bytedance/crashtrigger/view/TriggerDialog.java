/*
 * Activity shown as a dialog that lists crash types in java, native and ANR groups and fires the
 * chosen one. setupList fills crashTypes, hands that same map to CrashTypeAdapter and installs the
 * click handler. A click maps the group and child positions back to a class through the map,
 * closes the activity and, one second later on the main thread, creates the crash through
 * CrashFactory and triggers it. Each lifecycle callback reports to HeliosActivityUtils before
 * calling super.
 */
package com.bytedance.crashtrigger.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import androidx.collection.ArrayMap;

import com.bytedance.crashtrigger.factory.CrashFactory;
import com.bytedance.crashtrigger.factory.crash.BaseCrash;
import com.bytedance.crashtrigger.factory.crash.anr.BroadcastAnrCrash;
import com.bytedance.crashtrigger.factory.crash.anr.InputAnrCrash;
import com.bytedance.crashtrigger.factory.crash.anr.ServiceAnrCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.MainMmapMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.MainMmapSubCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.MainRegisterMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.MainRegisterSubCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.SubMmapMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.SubMmapSubCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.SubRegisterMainCrash;
import com.bytedance.crashtrigger.factory.crash.nativeC.SubRegisterSubCrash;
import com.bytedance.crashtrigger.factory.crash.javacrash.MainThreadNullPointerCrash;
import com.bytedance.crashtrigger.factory.crash.javacrash.SubThreadNullPointerCrash;
import com.bytedance.crashtrigger.view.adapter.CrashTypeAdapter;
import com.bytedance.helios.sdk.utils.HeliosActivityUtils;
import com.bytedance.heycan.R;

public class TriggerDialog extends Activity {
    private ExpandableListView crashList;
    /**
     * Group label to (child label to crash class); the adapter and the click handler read it by
     * index, so both must see the same unchanged map.
     */
    public ArrayMap<String, ArrayMap<String, Class>> crashTypes;

    static {
        // Loads the native library named break once, when the class is first loaded, before any
        // crash in the list can run.
        System.loadLibrary("break");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trigger_crash);
        setupList();
    }

    private void setupList() {
        crashList = findViewById(R.id.elv_crash_trigger);
        // crashTypes must be filled before the adapter is built, since the adapter keeps the map
        // and reads its sizes.
        loadCrashTypes();
        CrashTypeAdapter crashTypeAdapter = new CrashTypeAdapter(this, crashTypes);
        crashList.setAdapter(crashTypeAdapter);
        crashList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // Posting to the main looper makes every crash start on the main thread, whatever
                // its type.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(
                        new Runnable() {
                            public void run() {
                                // Uses the same valueAt indices that CrashTypeAdapter uses for
                                // display, so the clicked row and the created class match; for
                                // example group 0, child 1 picks the second entry of the first
                                // group in map order.
                                BaseCrash crash = CrashFactory.create(crashTypes.valueAt(groupPosition).valueAt(childPosition));
                                crash.trigger(TriggerDialog.this);
                            }
                        }, 1000);
                // Runs before the posted crash, which fires 1000 ms later, so the activity is
                // already closing when it fires; returning false leaves the click unconsumed.
                finish();
                return false;
            }
        });
    }

    private void loadCrashTypes() {
        // ArrayMap keeps entries in key-hash order, not put order, so the list order and the
        // positions used in the click handler come from the hashes of these labels.
        crashTypes = new ArrayMap<>();
        ArrayMap<String, Class> java_crashes = new ArrayMap<>();
        // Each value class must extend BaseCrash and have a no-arg constructor for
        // CrashFactory.create.
        java_crashes.put("主线程-空指针", MainThreadNullPointerCrash.class);
        java_crashes.put("子线程-空指针", SubThreadNullPointerCrash.class);
        crashTypes.put("java_crash", java_crashes);
        ArrayMap<String, Class> native_crashes = new ArrayMap<>();
        native_crashes.put("主线程-映射-主线程", MainMmapMainCrash.class);
        native_crashes.put("主线程-映射-子线程", MainMmapSubCrash.class);
        native_crashes.put("主线程-注册-主线程", MainRegisterMainCrash.class);
        native_crashes.put("主线程-注册-子线程", MainRegisterSubCrash.class);
        native_crashes.put("子线程-映射-主线程", SubMmapMainCrash.class);
        native_crashes.put("子线程-映射-子线程", SubMmapSubCrash.class);
        native_crashes.put("子线程-注册-主线程", SubRegisterMainCrash.class);
        native_crashes.put("子线程-注册-子线程", SubRegisterSubCrash.class);
        crashTypes.put("native_crash", native_crashes);
        ArrayMap<String, Class> anr_crashes = new ArrayMap<>();
        anr_crashes.put("输入事件", InputAnrCrash.class);
        anr_crashes.put("广播", BroadcastAnrCrash.class);
        anr_crashes.put("服务", ServiceAnrCrash.class);
        crashTypes.put("ANR", anr_crashes);
    }

    @Override
    protected void onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        HeliosActivityUtils.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        HeliosActivityUtils.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        HeliosActivityUtils.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        HeliosActivityUtils.onActivityStop(this);
        super.onStop();
    }
}
