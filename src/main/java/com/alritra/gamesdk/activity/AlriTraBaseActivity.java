/*
 * The base for SDK screens. onCreate registers the screen in ActivityStack and as SDKWrapper's top
 * screen, then calls the subclass hooks, and onDestroy undoes both.
 */
package com.alritra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * SDK 界面的基类: 按名字加载布局和控件, 并登记到 ActivityStack
 */
public abstract class AlriTraBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        SDKWrapper.getInstance().setTop(getClass().getName(), getIntent().getExtras());
        // Order matters: the layout must be set before setupComponent looks up views by name, and
        // init runs after the views exist.
        setContentView(getContentLayoutId());
        setupComponent();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        freeComponent();
        ActivityStack.getInstance().remove(this);
        // Clears the top record only if it still names this class, so a newer screen's record is
        // not wiped when an older screen is destroyed later.
        if (getClass().getName().equals(SDKWrapper.getInstance().getTopAct())) {
            SDKWrapper.getInstance().setTop(null, null);
        }
        super.onDestroy();
    }

    public int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(this, name);
    }

    /**
     * Resolves the id from a resource name at run time, for example
     * findViewById("alritra_login_ways").
     */
    public View findViewById(String name) {
        return findViewById(ResourceUtil.getViewId(this, name));
    }

    public abstract int getContentLayoutId();

    protected abstract void setupComponent();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void freeComponent();
}
