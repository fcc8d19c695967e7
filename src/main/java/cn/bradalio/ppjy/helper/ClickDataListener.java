/*
 * Callback that receives a chosen year, month and class id.
 */
package cn.bradalio.ppjy.helper;

public interface ClickDataListener {
    void clickData(String year, String month, String classId);
}
