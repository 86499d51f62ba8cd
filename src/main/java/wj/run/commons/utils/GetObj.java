package wj.run.commons.utils;

/**
 * 获取对象的接口，可以用方法引用或lambda来实现
 */
public interface GetObj {
    /**
     * 执行获取
     */
    Object exec();
}
