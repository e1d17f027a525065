// Stand-in for the support library's Fragment (android.support.v4.a.u): a facade owning a framework fragment (u.Host) that drives its hooks.
package android.support.v4.a;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class u extends Fragment {
    final Host host;

    public u() {
        this.host = new Host();
        this.host.f = this;
    }

    static u of(android.app.Fragment fragment) {
        return fragment instanceof Host ? ((Host) fragment).f : null;
    }

    // hooks, driven by the host
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public void a(Bundle savedInstanceState) {
    }

    public void a(Activity activity) {
    }

    public void a(Context context) {
        if (context instanceof Activity) {
            a((Activity) context);
        }
    }

    public void a(int requestCode, int[] grantResults) {
    }

    public void b_() {
    }

    public void c(Bundle savedInstanceState) {
    }

    public void d() {
    }

    public void d(Bundle outState) {
    }

    public void g() {
    }

    public void x() {
    }

    public void y() {
    }

    public void z() {
    }

    public void E() {
    }

    // calls, handed on to the host
    public final void e(Bundle args) {
        this.host.setArguments(args);
    }

    public final Bundle h() {
        return this.host.getArguments();
    }

    public final Context i() {
        return this.host.getContext();
    }

    public final z j() {
        return (z) this.host.getActivity();
    }

    public final Resources k() {
        return this.host.getResources();
    }

    public final ag l() {
        return new ag(this.host.getFragmentManager());
    }

    public final boolean n() {
        return this.host.isVisible();
    }

    public final boolean o() {
        return this.host.isAdded();
    }

    public final boolean p() {
        return this.host.isHidden();
    }

    public final void r() {
        this.host.setRetainInstance(true);
    }

    public final View w() {
        return this.host.getView();
    }

    public final String a(int resId) {
        return this.host.getString(resId);
    }

    public final String a(int resId, Object... formatArgs) {
        return this.host.getString(resId, formatArgs);
    }

    @Override
    public final FragmentActivity getActivity() {
        return (FragmentActivity) this.host.getActivity();
    }

    @Override
    public final String getString(int resId) {
        return a(resId);
    }

    @Override
    public final Bundle getArguments() {
        return h();
    }

    @Override
    public final void setArguments(Bundle args) {
        e(args);
    }

    /**
     * The framework fragment behind a facade. A DialogFragment added with a container id acts as a
     * plain fragment (the framework sets showsDialog from the container), so t uses the same host.
     */
    public static final class Host extends android.app.DialogFragment {
        u f;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.f.a(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.f.a(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The hook gets no savedInstanceState, unlike the support Fragment's onCreateView,
            // which receives it.
            return this.f.a(inflater, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            this.f.a(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            this.f.c(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            this.f.b_();
        }

        @Override
        public void onResume() {
            super.onResume();
            this.f.x();
        }

        @Override
        public void onPause() {
            super.onPause();
            this.f.y();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            this.f.d(outState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            this.f.g();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            this.f.z();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            this.f.d();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The permission names are dropped before the hook; the support Fragment's
            // onRequestPermissionsResult receives them along with the request code and results.
            this.f.a(requestCode, grantResults);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            this.f.onConfigurationChanged(newConfig);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (this.f instanceof t) {
                ((t) this.f).onDismiss(dialog);
            }
        }
    }
}
