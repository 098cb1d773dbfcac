package jes.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//文档信息注解
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JesPartnerDoc {
	 /**
     * 服务表述
     * @return
     */
    public abstract String name();

    /**
     * 交易编码
     * @return
     */
    public abstract String transCode();

    /**
     * 文档主题
     * @return
     */
    public abstract String docTitle();

    /**
     * 描述
     * @return
     */
    public abstract String desc();

    /**
     * 请求方式
     * @return
     */
    public abstract String[] requestType();

    /**
     * 请求参数
     * @return
     */
    public abstract String[] requestParams();

    /**
     * 返回参数
     * @return
     */
    public abstract String[] responseParams();

    /**
     * 其他信息
     * @return
     */
    public abstract String[] responseInfo();
}
