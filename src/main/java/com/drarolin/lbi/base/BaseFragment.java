/*
 * Base fragment that holds a title for a hosting toolbar and a root view, binding ButterKnife to
 * that view each time it is set, either from a given view or by inflating a layout resource.
 */
package com.drarolin.lbi.base;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class BaseFragment extends Fragment {

    private View fragmentView;
    private String title;


    public BaseFragment () {
        // Default title until a subclass or caller replaces it through setTitle.
        setTitle("Fragment Title");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFragmentView(View fragmentView) {
        this.fragmentView = fragmentView;
        //init butter knife
        ButterKnife.bind(this, this.fragmentView);
    }
    /**
     * Inflates with attachToRoot false, so the container only supplies layout params; getContext()
     * must be non-null, so call this only while attached.
     */
    public void setFragmentView(int resource, @Nullable ViewGroup container) {
        this.fragmentView = LayoutInflater.from(this.getContext()).inflate(resource, container, false);
        //init butter knife
        ButterKnife.bind(this, this.fragmentView);
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return (T) getView().findViewById(id);
    }

    public View getFragmentView() {
        return fragmentView;
    }
}
