/*
 * Checks BeautyPanelView, filled with the effect data from BeautyRender, inside a MainActivity.
 * setUp records every panel callback in events as a short string, then lays the panel out at a
 * fixed 2000 by 600 size so that the RecyclerView has child rows to click. Rows are read by their
 * index among the laid-out children, so a tab switch must be followed by layOut before rows are
 * read again. The tests cover row names and callbacks, how the seek bar maps progress into an
 * effect's range, and which tab opens when skin items are missing.
 */
package com.valdenor.meishe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.valdenor.android.greenscreen.MainActivity;
import com.valdenor.meishe.model.BeautyEffect;
import com.valdenor.meishe.model.BeautyInfo;
import com.valdenor.meishe.model.BeautyType;
import com.valdenor.meishe.render.BeautyRender;
import com.valdenor.meishe.view.BeautyPanelView;
import com.valdenor.meishe.view.PanelViewCallBack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BeautyPanelViewTest {
    /**
     * Callback log; the tests compare whole entries such as "switch BEAUTY_SKIN true".
     */
    private final List<String> events = new ArrayList<>();
    private BeautyPanelView panel;
    private RecyclerView list;

    @Before
    public void showPanel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        panel = new BeautyPanelView(activity);
        panel.setDatas(new BeautyRender().getRenderEffectData());
        panel.setPanelViewCallBack(new PanelViewCallBack() {
            public void onBeautyTypeSwitch(BeautyType type, boolean isOpen) { events.add("switch " + type + " " + isOpen); }
            public void onBeautyEffectReset() { events.add("reset"); }
            public void onUpdateBeautyEffect(BeautyEffect e) { events.add("beauty " + e.getEffectName() + " " + e.getValue()); }
            // The filter callback may receive null, which is logged as "filter null".
            public void onUpdateFilterEffect(BeautyEffect e) { events.add("filter " + (e == null ? null : e.getEffectName())); }
            public void onBeautySwitchChanged(boolean isOpen) { events.add("on " + isOpen); }
        });
        activity.setContentView(panel);
        list = panel.findViewById(R.id.scrollViewContainer);
        layOut();
    }

    private void layOut() {
        // Idling lets adapter updates posted to the main looper land; the exact measure and layout
        // that follow give the list a size to create row views in.
        ShadowLooper.idleMainLooper();
        panel.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 2000, 600);
    }

    private String name(int row) {
        // row is an index among the laid-out children, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_item_name)).getText().toString();
    }

    @Test
    public void listsItemsAndReportsChoices() {
        RadioGroup tabs = panel.findViewById(R.id.radioGroup);
        // The data gives three tab buttons, and the panel opens on the skin items.
        assertEquals(3, tabs.getChildCount());
        assertEquals("美白", name(2));
        list.getChildAt(2).performClick();
        assertEquals(List.of("switch BEAUTY_SKIN true"), events);

        // The third tab holds filters; clicking a filter row reports its lut asset path.
        tabs.getChildAt(2).performClick();
        layOut();
        assertEquals("蜜桃", name(6));
        list.getChildAt(6).performClick();
        assertEquals("filter assets:/beauty/lut/honey_peach.mslut", events.get(events.size() - 1));
    }

    @Test
    public void seekBarMapsProgressIntoTheEffectsRange() {
        // whitening has the range 0..1; the shape items have none and take -1..1
        list.getChildAt(2).performClick();
        android.widget.SeekBar bar = panel.findViewById(R.id.sb_power);
        // With the range 0..1 the bar spans 100 steps, so progress 80 gives 80/100 = 0.8.
        assertEquals(100, bar.getMax());
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        assertEquals("beauty Beauty Whitening 0.8", events.get(events.size() - 1));

        ((RadioGroup) panel.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        layOut();
        assertEquals("瘦脸", name(4));
        list.getChildAt(4).performClick();
        // The range -1..1 doubles the bar to 200 steps; progress 190 means 190/100 - 1 = 0.9, and
        // progress 50 below gives 50/100 - 1 = -0.5.
        assertEquals(200, bar.getMax());
        assertEquals(190, bar.getProgress());
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        assertEquals("beauty Face Mesh Face Size Degree -0.5", events.get(events.size() - 1));
        assertTrue(bar.isShown());
    }

    @Test
    public void panelWithoutSkinItemsOpensOnItsFirstTab() {
        Map<BeautyType, List<BeautyInfo>> data = new HashMap<>(new BeautyRender().getRenderEffectData());
        // Without BEAUTY_SKIN, a fresh panel opens on its first remaining tab, where row 1 is 额头.
        data.remove(BeautyType.BEAUTY_SKIN);
        panel = new BeautyPanelView(panel.getContext());
        panel.setDatas(data);
        ((Activity) panel.getContext()).setContentView(panel);
        list = panel.findViewById(R.id.scrollViewContainer);
        layOut();
        assertEquals("额头", name(1));
    }
}
