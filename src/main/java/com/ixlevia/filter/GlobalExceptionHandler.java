/*
 * Turns bean-validation failures on controller arguments into a JSON string body whose shape
 * depends on which controller received the request. All failure messages are first joined into one
 * text. The class that declares the failed handler method then picks a MES-style response, a
 * container-style response, or a generic object with code 999.
 */
package com.ixlevia.filter;

import com.alibaba.fastjson.JSON;
import com.ixlevia.entity.app.container.ContainerApiLocalResponse;
import com.ixlevia.entity.app.mes.MesApiLocalResponse;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @FileName GlobalExceptionHandler.java
 * @Description 全局异常处理器
 */
@ControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler({MethodArgumentNotValidException.class})
    @ResponseBody
    public String handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        List<ObjectError> allErrors = e.getBindingResult().getAllErrors();
        // Joins the default messages with semicolons, so two errors "name empty" and "qty < 1"
        // give "name empty;qty < 1"; an error without default text shows up as the word null.
        String result = allErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining(";"));

        //拿到当前方法
        Method method = e.getParameter().getMethod();
        // getMethod() returns null when the failed parameter belongs to a constructor, and that
        // case falls through to the generic response.
        if (method != null) {
            Class<?> controllerClass = method.getDeclaringClass();
            String className = controllerClass.getName();
            //若是mes接口
            if (className.contains("MesController")) {
                MesApiLocalResponse errorResponse = new MesApiLocalResponse(0, result);
                return JSON.toJSONString(errorResponse);
            }
            //若是container接口
            if (className.contains("ContainerController")) {
                ContainerApiLocalResponse localResponse = new ContainerApiLocalResponse("999", result);
                return JSON.toJSONString(localResponse);
            }
        }
        //其余信息，必定会有错误（不然不会进入该方法），直接返回
        return String.format("{\"code\": 999, \"message\": %s}", JSON.toJSONString(result));
    }
}
