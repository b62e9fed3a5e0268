/*
 * Abstract HTTP result callback: subclasses must handle success and failure, while the start and
 * cancel hooks do nothing by default.
 */
package com.jalsanor.app.http;

public abstract class HttpRequestCallback<T> {
    /**
     * 请求成功以后的回调函数
     * @param resultEntity  返回实体
     */
    public abstract void onSuccess(T resultEntity);
    /**
     * 请求失败以后的回调函数
     * @param errorMsg  错误信息
     */
    public abstract void onFailure(String errorMsg);

    public void onStart(){}

    public  void  onCancelled(){}
}
