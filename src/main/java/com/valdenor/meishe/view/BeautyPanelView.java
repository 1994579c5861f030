/*
 * Builds a beauty panel with a row of category tabs for skin, shape and LUT, and a horizontal list
 * of the chosen category's items drawn by BeautyPanelAdapter. It also holds a value slider, a
 * beauty on/off button and a reset button, and forwards user actions to a PanelViewCallBack. The
 * constructor wires views first, then the slider listener, then the button listeners; setDatas
 * must then supply items before any tab exists. A tapped item becomes the current item in both
 * this view and the adapter, and setSeekBarState maps its effect value onto the slider and tags
 * the slider layout with it. Slider drags then write the value back into that effect and pass it
 * to the callback.
 */
package com.valdenor.meishe.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdenor.meishe.R;
import com.valdenor.meishe.adapter.BeautyPanelAdapter;
import com.valdenor.meishe.model.BeautyEffect;
import com.valdenor.meishe.model.BeautyInfo;
import com.valdenor.meishe.model.BeautyType;
import com.valdenor.meishe.model.SharpenBeautyEffect;
import com.valdenor.meishe.model.ValueRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyPanelView extends RelativeLayout {

    private SeekBar sbPower;
    private TextView tvCurrentValue;
    private TextView tvDefault;
    private TextView tvBeauty;
    private TextView errorTxt = null;
    private ViewGroup layoutSeekBar;
    /**
     * Starts on; the button label names the opposite action.
     */
    private boolean mBeautySwitch = true;
    private RadioGroup radioGroup = null;
    private RecyclerView beautyRecyclerView = null;
    private BeautyPanelAdapter mBeautyAdapter;

    private PanelViewCallBack mPanelViewCallBack = null;

    /**
     * Set by setDatas and read on every tab switch, so it must hold the lists for as long as the
     * panel is used.
     */
    private Map<BeautyType, List<BeautyInfo>> mBeautyListMap;
    /**
     * Each type starts false in initData and nothing here sets it true; it decides slider
     * visibility on tab switches after the first.
     */
    private Map<BeautyType, Boolean> mBeautyTypeOpenMap;
    private BeautyType mCurrentBeautyType;
    /**
     * Mirrors the adapter's current item; compared by reference to ignore repeat taps.
     */
    private BeautyInfo mCurrentBeautyInfo;

    public BeautyPanelView(Context context) {
        this(context, null);
    }

    public BeautyPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must come first, since initData attaches a listener to sbPower, which initViews
     * looks up.
     */
    public BeautyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initData();
        initUISettings();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.beauty_panel_layout, this, true);
        errorTxt = findViewById(R.id.tv_error_msg);
        layoutSeekBar = findViewById(R.id.layout_seekbar);
        tvDefault = findViewById(R.id.tv_default);
        tvBeauty = findViewById(R.id.tv_beauty);
        radioGroup = findViewById(R.id.radioGroup);
        beautyRecyclerView = findViewById(R.id.scrollViewContainer);
        sbPower = layoutSeekBar.findViewById(R.id.sb_power);
        tvCurrentValue = layoutSeekBar.findViewById(R.id.tv_current_value);
        beautyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        //美颜ITEM adapter
        mBeautyAdapter = new BeautyPanelAdapter(this::onRecycleViewItemClick);
        beautyRecyclerView.setAdapter(mBeautyAdapter);
        switchBeautyTextView(mBeautySwitch, tvBeauty);
    }

    private void switchBeautyTextView(boolean isSwitch, TextView tvBeauty) {
        // Index 0 of getCompoundDrawables is the left drawable, so the layout must give tvBeauty
        // one or this fails on null. -1 is opaque white, and multiplying by white keeps the
        // drawable's colors.
        Drawable topDrawable = tvBeauty.getCompoundDrawables()[0];
        topDrawable.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        tvBeauty.setTextColor(-1);
        final String text = isSwitch ? "关闭美颜" : "开启美颜";
        tvBeauty.setText(text);
    }


    private void initUISettings() {
        // Toggles the global switch, informs the callback, then drops any selection so the slider
        // hides and the list redraws.
        tvBeauty.setOnClickListener(v -> {
            mBeautySwitch = !mBeautySwitch;
            boolean isSwitch = mBeautySwitch;
            if (mPanelViewCallBack != null) {
                mPanelViewCallBack.onBeautySwitchChanged(isSwitch);
            }
            showToast(mBeautySwitch ? "美颜效果已开启" : "美颜效果已关闭");
            //切换文字和图片
            switchBeautyTextView(mBeautySwitch, tvBeauty);
            clearBeautyUI();
        });
        tvDefault.setOnClickListener(v -> {
            // Asks for confirmation first; only the confirm action calls onBeautyEffectReset and
            // clears the selection, while cancel just dismisses.
            CustomDialog customDialog = new CustomDialog(getContext(),
                    (dialog) -> {
                        dialog.dismiss();
                        if (mPanelViewCallBack != null) {
                            mPanelViewCallBack.onBeautyEffectReset();
                        }
                        clearBeautyUI();
                    },
                    (dialog) -> dialog.dismiss());
            customDialog.setTitle("提醒");
            customDialog.setContent("确定恢复全部美颜到默认效果吗？");
            customDialog.show();
        });
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void initData() {
        // Every type that can get a tab has an entry, so unboxing the stored Boolean in
        // CheckedListener always has a value.
        mBeautyTypeOpenMap = new HashMap<>();
        mBeautyTypeOpenMap.put(BeautyType.BEAUTY_SKIN, false);
        mBeautyTypeOpenMap.put(BeautyType.BEAUTY_SHAPE, false);
        mBeautyTypeOpenMap.put(BeautyType.LUT, false);
        mCurrentBeautyType = BeautyType.BEAUTY_SKIN;
        sbPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips changes made in code, such as setProgress in setSeekBarState, so showing
                // an item never writes its value back.
                if (!fromUser) {
                    return;
                }
                // The tag is the BeautyInfo set by setSeekBarState; it is null while the slider is
                // hidden, and then a drag does nothing.
                Object object = layoutSeekBar.getTag();
                if (object instanceof BeautyInfo) {
                    BeautyInfo beautyInfo = (BeautyInfo) object;
                    BeautyEffect beautyEffect = beautyInfo.getEffect();
                    //100倍展示,从负到正
                    ValueRange valueRange = beautyEffect.getValueRange() == null ?
                            new ValueRange(-1, 1) : beautyEffect.getValueRange();
                    // Progress starts at 0 for the range minimum, and the shown number is 100
                    // times the effect value. Example with the default range -1 to 1: progress 150
                    // gives 150 + (-100) = 50 shown and 0.5 written to the effect.
                    int value = progress + (int) (valueRange.getMin() * 100);
                    tvCurrentValue.setText(String.valueOf(value));
                    if (mPanelViewCallBack != null) {
                        // The effect is updated only when a callback is set; LUT effects go to
                        // onUpdateFilterEffect, others to onUpdateBeautyEffect.
                        beautyEffect.setValue(value / 100d);
                        if (beautyInfo.getBeautyType() == BeautyType.LUT) {
                            mPanelViewCallBack.onUpdateFilterEffect(beautyEffect);
                        } else {
                            mPanelViewCallBack.onUpdateBeautyEffect(beautyEffect);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setDatas(Map<BeautyType, List<BeautyInfo>> infos) {
        this.mBeautyListMap = infos;
        initRootRadioGroup();
    }

    private void initRootRadioGroup() {
        //初始化Radio group的RadioButton，不同的Beauty Type展示相应的RadioButton
        int firstCheckedId = 0;
        float screenDensity = getContext().getResources().getDisplayMetrics().density;
        // Tabs are built in the fixed order skin, shape, LUT; the default case is never reached
        // while i runs from 0 to 2.
        for (int i = 0, length = 3; i < length; i++) {
            BeautyType beautyType;
            switch (i) {
                case 0:
                    beautyType = BeautyType.BEAUTY_SKIN;
                    break;
                case 1:
                    beautyType = BeautyType.BEAUTY_SHAPE;
                    break;
                case 2:
                    beautyType = BeautyType.LUT;
                    break;
                default:
                    beautyType = null;
                    break;
            }
            List<BeautyInfo> beautyInfos = mBeautyListMap.get(beautyType);
            // A type gets no tab when it has no items or its isCanShowOnUI is false.
            if (beautyInfos == null ||
                    beautyInfos.size() == 0 ||
                    !beautyType.isCanShowOnUI()) {
                continue;
            }
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setTag(beautyType);
            int newId = View.generateViewId();
            radioButton.setId(newId);
            // The first tab that gets a button is pre-checked; generated ids are never 0.
            if (firstCheckedId == 0) {
                firstCheckedId = radioButton.getId();
                radioButton.setChecked(true);
            }
            radioButton.setButtonDrawable(null);
            radioButton.setTextSize(18);
            radioButton.setLines(1);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.color_radiobutton));
            radioButton.setBackground(getResources().getDrawable(R.drawable.matting_selector));
            radioButton.setText(beautyType.getDescription());
            // Added before reading the layout params, because the group supplies
            // RadioGroup.LayoutParams on add, which the cast below depends on.
            radioGroup.addView(radioButton);
            RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
            // 12 dp converted to pixels; at density 3.0 each side gets 36 px.
            layoutParams.leftMargin = (int) (12 * screenDensity);
            layoutParams.rightMargin = (int) (12 * screenDensity);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            radioButton.setLayoutParams(layoutParams);
        }
        CheckedListener checkedListener = new CheckedListener();
        radioGroup.setOnCheckedChangeListener(checkedListener);
        // setChecked ran before this listener was attached, so it is called by hand to load the
        // first tab's list; if no tab was built, firstCheckedId is still 0.
        checkedListener.onCheckedChanged(radioGroup, firstCheckedId);
    }

    class CheckedListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * True only for the call from initRootRadioGroup, so that first load leaves the slider's
         * visibility as it was.
         */
        private boolean isFirstClick = true;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton tempButton = group.findViewById(checkedId);
            if (tempButton == null) {
                return;
            }
            //切换类型，置空当前效果
            mCurrentBeautyInfo = null;
            mBeautyAdapter.setCurrentBeautyInfo(null);
            // The tag is the BeautyType stored when the button was built.
            mCurrentBeautyType = (BeautyType) tempButton.getTag();
            if (mCurrentBeautyType != null) {
                List<BeautyInfo> beautyInfos = mBeautyListMap.get(mCurrentBeautyType);
                if (beautyInfos == null || beautyInfos.size() == 0) {
                    Toast.makeText(getContext(), "没有权限或资源缺失，若有疑问请请联系接口人咨询", Toast.LENGTH_SHORT).show();
                    return;
                }
                mBeautyAdapter.setBeautyList(beautyInfos);
                // Later switches show or hide the slider from mBeautyTypeOpenMap.
                if (!isFirstClick) {
                    Boolean isOpen = mBeautyTypeOpenMap.get(mCurrentBeautyType);
                    if (isOpen) {
                        layoutSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        layoutSeekBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Skipped when the list is empty, so the flag then stays true for the next call.
            isFirstClick = false;
        }
    }

    public void setPanelViewCallBack(PanelViewCallBack callBack) {
        this.mPanelViewCallBack = callBack;
    }

    private void onRecycleViewItemClick(BeautyInfo beautyInfo) {
        //移动到中间
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(getContext());
        // getPosition gives -1 for an item not in the current list.
        smoothScroller.setTargetPosition(mBeautyAdapter.getPosition(beautyInfo));
        RecyclerView.LayoutManager layoutManager = beautyRecyclerView.getLayoutManager();
        layoutManager.startSmoothScroll(smoothScroller);
        // Sharpen items act as a toggle. Every tap, even on the current item, flips the enable
        // flag and sends the effect on. The slider stays hidden for them, and the type switch is
        // reported as skin with an effect whatever the item's own type.
        if (beautyInfo.getEffect() != null && "SHARPEN_EFFECT".equals(beautyInfo.getEffect().getEffectName())) {
            SharpenBeautyEffect sharpenEffect = (SharpenBeautyEffect) beautyInfo.getEffect();
            boolean sharpenOpen = !sharpenEffect.getSharpenEnable();
            sharpenEffect.setSharpenEnable(sharpenOpen);
            if (mPanelViewCallBack != null) {
                if (beautyInfo.getBeautyType() == BeautyType.LUT) {
                    mPanelViewCallBack.onUpdateFilterEffect(sharpenEffect);
                } else {
                    mPanelViewCallBack.onUpdateBeautyEffect(sharpenEffect);
                }
            }
            String text = sharpenEffect.getSharpenEnable() ? "清晰度效果已开启" : "清晰度效果已关闭";
            showToast(text);
            mCurrentBeautyInfo = beautyInfo;
            mBeautyAdapter.setCurrentBeautyInfo(beautyInfo);
            setSeekBarState(mCurrentBeautyInfo);
            if (mPanelViewCallBack != null) {
                mPanelViewCallBack.onBeautyTypeSwitch(BeautyType.BEAUTY_SKIN, true);
            }
            mBeautyAdapter.notifyDataSetChanged();
            return;
        }
        // Repeat taps on the current non-sharpen item change nothing; the check is by reference.
        if (mCurrentBeautyInfo == beautyInfo) {
            return;
        }
        mCurrentBeautyInfo = beautyInfo;
        mBeautyAdapter.setCurrentBeautyInfo(beautyInfo);
        setSeekBarState(mCurrentBeautyInfo);
        if (mPanelViewCallBack != null) {
            mPanelViewCallBack.onBeautyTypeSwitch(beautyInfo.getBeautyType(), beautyInfo.getEffect() != null);
        }
        // LUT items also send their effect straight to onUpdateFilterEffect, null for one without
        // an effect; other items send theirs only when the slider is dragged.
        if (mCurrentBeautyInfo.getBeautyType() == BeautyType.LUT) {
            if (mPanelViewCallBack != null) {
                mPanelViewCallBack.onUpdateFilterEffect(beautyInfo.getEffect());
            }
        }
        // Sets the category's flag after setCurrentBeautyInfo has cleared it, so the adapter draws
        // this item as chosen and grays the category's other items. Example: tapping the
        // effect-less skin item, then a skin item with an effect, clears the flag again and the
        // cells return to normal.
        if (mCurrentBeautyInfo.getEffect() == null) {
            if (mCurrentBeautyInfo.getBeautyType() == BeautyType.BEAUTY_SKIN) {
                mBeautyAdapter.markSkinEffectNull();
            } else if (mCurrentBeautyInfo.getBeautyType() == BeautyType.BEAUTY_SHAPE) {
                mBeautyAdapter.markShapeEffectNull();
            }
        }
        mBeautyAdapter.notifyDataSetChanged();
    }

    /**
     * Deselects in this view and the adapter, resets the skin and shape flags, hides the slider
     * and redraws; used after the on/off toggle and after a reset.
     */
    private void clearBeautyUI() {
        mCurrentBeautyInfo = null;
        mBeautyAdapter.clearBeautyInfo();
        setSeekBarState(null);
        mBeautyAdapter.notifyDataSetChanged();
    }

    private void setSeekBarState(BeautyInfo beautyInfo) {
        ValueRange range;
        // Hidden and untagged for no item, an effect-less item or a sharpen item, which also makes
        // drags do nothing through the tag check in the listener.
        if (beautyInfo == null || beautyInfo.getEffect() == null ||
                "SHARPEN_EFFECT".equals(beautyInfo.getEffect().getEffectName())) {
            layoutSeekBar.setVisibility(View.INVISIBLE);
            layoutSeekBar.setTag(null);
        } else {
            BeautyEffect beautyEffect = beautyInfo.getEffect();
            double value = beautyEffect.getValue();
            range = beautyEffect.getValueRange() == null ? new ValueRange(-1, 1) : beautyEffect.getValueRange();
            //100倍展示
            int min = (int) (range.getMin() * 100);
            int max = (int) (range.getMax() * 100);
            int curValue = (int) (value * 100);
            tvCurrentValue.setText(String.valueOf(curValue));
            // setMin exists from API 26 on; older versions always start at 0, so both cases run
            // from 0 to max - min.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sbPower.setMin(0);
            }
            sbPower.setMax(max - min);
            //按照比例
            int progressValue = (int) ((curValue - min) * 1f / (max - min) * sbPower.getMax());
            sbPower.setProgress(progressValue);
            layoutSeekBar.setVisibility(View.VISIBLE);
            // Links later drags to this item's effect.
            layoutSeekBar.setTag(beautyInfo);
        }
    }

    /**
     * Null or empty messages are ignored, and nothing here hides a shown message again.
     */
    public void showErrorMsg(String error) {
        if (TextUtils.isEmpty(error)) {
            return;
        }
        errorTxt.setVisibility(VISIBLE);
        errorTxt.setText(error);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
