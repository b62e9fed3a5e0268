/*
 * Base listener for HttpUtils requests: subclasses implement onFailure and onSuccess, and
 * getEntityClass tells HttpUtils which class Gson should build.
 */
package com.jalsanor.app.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class RequestCallBack<T> {

    private Class<T> entityClass = null;

    @SuppressWarnings("unchecked")
    public Class<T> getEntityClass() {
        // Works only when the direct superclass is parameterized with a concrete class, as in new
        // RequestCallBack<UserResult>(){}; otherwise it returns null.
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            entityClass = (Class<T>) ((ParameterizedType) t).getActualTypeArguments()[0];
        }
        return entityClass;
    }

    /**
     * 开始请求,可以在此处显示加载弹出框
     */
    public void onStart() {
    }

    /**
     * 请求失败,UI线程
     */
    public abstract void onFailure(String errorMsg);

    /**
     * 请求成功,UI线程
     */
    public abstract void onSuccess(T result);

    /**
     * 取消请求
     */
    public void onCancelled() {
    }
}
