package com.alremex.adwarego.widget.wheelview.adapter;

import android.content.Context;

/**
 * 性别轮数据适配器: rows for the values minValue..maxValue, where 0 is shown as 男 and 1 as 女
 * (the numbers SelectSexDialog reports), followed by the label.
 */
public class SexWheelAdapter extends AbstractWheelTextAdapter {
    private static final String[] SEX_NAMES = {"男", "女"};

    private int minValue;
    private int maxValue;
    private String label = "";

    public SexWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * 设置每项后面的标签
     */
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        String text = value >= 0 && value < SEX_NAMES.length ? SEX_NAMES[value] : String.valueOf(value);
        return text + label;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
