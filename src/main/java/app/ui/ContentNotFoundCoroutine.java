package app.ui;

import android.widget.Toast;

import com.example.tvapp.DetailsActivity;

/**
 * Shows a "content not found" toast and then closes the details screen.
 */
public final class ContentNotFoundCoroutine extends d3.i_2 implements k3.p_2 {
    public final DetailsActivity activity;

    public ContentNotFoundCoroutine(DetailsActivity detailsActivity, b3.e_2 continuation) {
        super(continuation);
        this.activity = detailsActivity;
    }

    @Override
    public final b3.e_2 create(Object obj, b3.e_2 continuation) {
        return new ContentNotFoundCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ContentNotFoundCoroutine coroutine = (ContentNotFoundCoroutine) create((r3.z_2) obj, (b3.e_2) obj2);
        x2.l_2 unit = x2.l_2.a;
        // The body runs right away inside invoke, and the result is always Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        c3.a_2 suspended = c3.a_2.COROUTINE_SUSPENDED;
        s2.d0_2.D(obj);
        // 0 is Toast.LENGTH_SHORT. A toast shown before finish stays on screen after the activity
        // closes.
        Toast.makeText(activity, "콘텐츠를 찾을 수 없습니다.", 0).show();
        activity.finish();
        return x2.l_2.a;
    }
}
