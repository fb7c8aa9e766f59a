package com.alremex.adwarego.widget.wheelview;

/**
 * 每个项目的适配器
 */
public interface WheelAdapter {
    /**
     * 得到项目数量
     * @return 项目数量
     */
    int getItemsCount();

    /**
     * 返回项目数据
     * @param index
     * @return
     */
    String getItem(int index);

    /**
     * 每个项目的文本集需要的最大长度该用于测量合适的宽度
     * < 0如果你不想修改容器的容量
     * @return 最大的长度以统计学的单位或字符个数来计算
     */
    int getMaximumLength();
}
