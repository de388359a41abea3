/*
 * Base fragment that owns one presenter and relays its lifecycle to it. onCreate builds the
 * presenter through createPresenter and hands it the fragment arguments; onCreateView inflates
 * getLayoutId and attaches this fragment as the view; onResume, onPause, onDestroyView and
 * onActivityResult are forwarded after the super call; onDestroy forwards and then drops the
 * presenter. Every forward is skipped when createPresenter returned null.
 */
package com.bytedance.account.sdk.login.ui.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.account.sdk.login.thirdparty.DebugFlags;

public abstract class BaseFragment<P extends BaseContract.Presenter>
    extends Fragment implements BaseContract.View {
  public P presenter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = createPresenter();
    if (presenter != null) {
      presenter.onCreate(getArguments());
    }
  }

  protected abstract P createPresenter();

  protected abstract int getLayoutId();

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // attachToRoot is false: the container only supplies layout params, and the fragment manager
    // adds the view itself.
    View contentView = inflater.inflate(getLayoutId(), container, false);
    if (presenter != null) {
      // The view is attached here, before onViewCreated; BasePresenter keeps it until
      // onDestroyView clears it.
      presenter.attachView(this);
    }
    return contentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (presenter != null) {
      presenter.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (presenter != null) {
      presenter.onPause();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (presenter != null) {
      presenter.onDestroyView();
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (presenter != null) {
      presenter.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      presenter.onDestroy();
    }
    // Cleared after onDestroy, so any later callback finds no presenter and skips forwarding.
    presenter = null;
  }

  @Nullable
  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // With DebugFlags.enabled every fragment transition gets a zero-length animation, so page
    // changes appear at once.
    if (DebugFlags.enabled) {
      Animation animation = new Animation() {

      };
      animation.setDuration(0);
      return animation;
    }
    return super.onCreateAnimation(transit, enter, nextAnim);
  }
}
