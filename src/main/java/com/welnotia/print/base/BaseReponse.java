/*
 * Generic response envelope with a status code, error message and typed payload.
 */
package com.welnotia.print.base;

public class BaseReponse<T> extends BaseBean {
    //状态码
    public int status;
    //请求失败错误信息
    public String errorMsg;
    //请求数据
    public T data;

}
