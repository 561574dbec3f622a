package app.ui;

import android.widget.Toast;

import com.example.tvapp.DetailsActivity;

/**
 * Shows a "loading error" toast and then closes the details screen.
 */
public final class LoadErrorCoroutine extends d3.i_2 implements k3.p_2 {

    public final DetailsActivity activity;
    public LoadErrorCoroutine(DetailsActivity detailsActivity, b3.e_2 continuation) {
        super(continuation);
        this.activity = detailsActivity;
    }

    @Override
    public final b3.e_2 create(Object obj, b3.e_2 continuation) {
        LoadErrorCoroutine loadErrorCoroutine = new LoadErrorCoroutine(activity, continuation);
        return loadErrorCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadErrorCoroutine loadErrorCoroutine = (LoadErrorCoroutine) create((r3.z_2) obj, (b3.e_2) obj2);
        x2.l_2 unit = x2.l_2.a;
        loadErrorCoroutine.invokeSuspend(unit);
        // The body runs right away inside invoke, and the result is always Unit.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        c3.a_2 suspended = c3.a_2.COROUTINE_SUSPENDED;
        s2.d0_2.D(obj);
        // 0 is Toast.LENGTH_SHORT. The toast is shown before finish so it stays visible once the
        // screen is gone.
        Toast.makeText(activity, "로딩 중 오류가 발생했습니다.", 0).show();
        activity.finish();
        return x2.l_2.a;
    }
}
