package com.renvozo.library.optimus.apm.sender;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * apm 上传统计信息的接口，提供使用者自己实现http 上传的接口
 */
public interface StatSender {

    /**
     * 如果要使用自己的http 上传，此方法需要实现，比如你想对文件做加密处理，
     * 可以把加密好的文件，放到传入的request中
     * @param request 请求,Apm文本已经添加到request中
     * @return 返回成功与否的信息
     * @throws Exception 发生异常时抛出，由调用方统一捕获，保证调用回调函数
     */
    HttpResponse send(final HttpRequest request) throws Exception;

    /**
     * @param files 附加文件
     */
    void attachFiles(List<JSONObject> files);
}
