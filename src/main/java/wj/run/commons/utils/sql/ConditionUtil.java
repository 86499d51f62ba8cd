/*
 * Builds a SQL where clause with ? placeholders from an ordered list of ConditionWhere entries,
 * plus optional order by and limit text. Conditions are added through the chained where overloads.
 * toStr then renders the clause, and getParams returns the bound values in the same order. Both
 * skip entries whose value is blank, so the placeholders and the values line up.
 */
package wj.run.commons.utils.sql;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 将本类转为where条件 和 字符串
 */
public class ConditionUtil {

    /**
     * Kept in insertion order. The first entry's logic word is never rendered, and each later
     * entry is joined to the one before it by its own logic.
     */
    List<ConditionWhere> conds = Lists.newArrayList();
    private String limit;
    private String orderBy;

    public static ConditionUtil insT() {
        return new ConditionUtil();
    }

    public static void main(String[] args) {
        System.out.println(insT().where("key","value").toString());
        System.out.println(insT().where("key","like","value","and").toString());
    }
 
    /**
     * Strings count as empty after trimming, so "  " is empty. Collections, maps and zero-length
     * arrays are empty, any other non-null object is not, and any exception during the check is
     * treated as empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else {
            try {
                if (obj instanceof CharSequence) {
                    CharSequence cs = (CharSequence)obj;
                    return StringUtils.isEmpty(cs.toString().trim());
                }else if (obj instanceof Collection) {
                    return CollectionUtils.isEmpty((Collection)obj);
                } else if (obj instanceof Map) {
                    return MapUtils.isEmpty((Map)obj);
                } else {
                    return !obj.getClass().isArray() ? false : ArrayUtils.getLength(obj) <= 0;
                }
            } catch (Exception e) {
                return true;
            }
        }
    }

    public ConditionUtil() {
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public List<ConditionWhere> getConds() {
        return conds;
    }

    public ConditionUtil where(ConditionWhere cond) {
        if (cond != null) {
            conds.add(cond);
        }
        return this;
    }

    /**
     * Adds an equality condition joined by and, but drops it without notice when the key or the
     * value is null or blank.
     */
    public ConditionUtil where(String k, String v) {
        if(!isEmpty(k) && !isEmpty(v)){
            conds.add(ConditionWhere.insT().k(k).v(v));
            return this;
        }
        return this;
    }

    /**
     * Unlike the two-string form, adds the condition with no empty check. A blank link or logic is
     * stored as an empty string.
     */
    public ConditionUtil where(String k,String link, String v,String logic) {
        conds.add(ConditionWhere.insT().k(k).setLink(link).v(v).setLogic(logic));
        return this;
    }


    //where 语句中各 ? 依次对应的值
    public List<String> getParams() {
        List<String> params = Lists.newArrayList();
        for (ConditionWhere cond : getConds()) {
            if (!StringUtils.isBlank(cond.getValue())) params.add(cond.getValue());
        }
        return params;
    }

    //转换为where 语句 返回，值以 ? 代替，见 getParams
    public String toStr() {
        // Example: where("key","value") appends " key ", then " = ", then " ? ", so the result is
        // " where  key  =  ? " and getParams returns [value].
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getConds().size(); i++) {
            ConditionWhere cond = getConds().get(i);
            if (i > 0) {
                sb.append(cond.getLogic());
            }
            sb.append(cond.getKey());

            if (!StringUtils.isBlank(cond.getLink())) {
                sb.append(cond.getLink());
            }


            if(!StringUtils.isBlank(cond.getValue()))
            sb.append(" ? ");
        }

        // Order by and limit are appended after the conditions, behind the where prefix. With no
        // conditions the text starts directly with order by.
        if (!StringUtils.isBlank(getOrderBy())) {
            sb.append(" order by " + getOrderBy());
        }
        if (!StringUtils.isBlank(getLimit())) {
            sb.append(" limit " + getLimit());
        }

        if(this.conds.size() > 0){
            return " where "+sb.toString();
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toStr();
    }
}
