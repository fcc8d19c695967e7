/*
 * Callback that receives the list position of the item to act on.
 */
package cn.bradalio.ppjy.helper;

/**
 * 删除数据
 */
public interface ClickDelListener {
    void ClickDate(int position);
}
