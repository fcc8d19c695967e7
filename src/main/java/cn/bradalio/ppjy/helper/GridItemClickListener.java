/*
 * Receives the tapped position so the implementer can handle that item.
 */
package cn.bradalio.ppjy.helper;

// grid item的点击事件
public interface GridItemClickListener {
    void ClickItem(int position);
}
