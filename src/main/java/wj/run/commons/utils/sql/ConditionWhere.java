/*
 * Holds one where condition: a key, a comparison operator, a value and the connective joining it
 * to the previous condition. It is built only through insT and the chained setters, because the
 * constructor is private.
 */
package wj.run.commons.utils.sql;

import org.apache.commons.lang3.StringUtils;

/**
 * 单个查询条件
 */
public class ConditionWhere {

    private String key;
    private String link;
    private String value;
    private String logic;

    /**
     * Defaults to logic and with link =, so a condition given only a key and a value renders as an
     * equality.
     */
    public static ConditionWhere insT(){
        return new ConditionWhere().setLogic("and").setLink("=");
    }

    private ConditionWhere() {

    }
 
    /**
     * Key, link and logic are stored padded with spaces, so ConditionUtil can concatenate them
     * without adding separators.
     */
    public ConditionWhere k(String key) {
        this.key = " " + key + " ";

        return this;
    }

    public String getKey() {
        return key;
    }

    public ConditionWhere setLink(String link) {
        this.link = " " + link + " ";
        if(StringUtils.isBlank(link)){
            this.link = "";
        }
        return this;
    }

    public String getLink() {
        return link;
    }

    /**
     * A blank value is ignored and any earlier value stays. A value that stays null makes
     * ConditionUtil emit no placeholder.
     */
    public ConditionWhere v(String value) {
        if(!StringUtils.isBlank(value)){
            this.value = value;
            return this;
        }else{
            return this;
        }
    }

    public String getValue() {
        return value;
    }

    public ConditionWhere setLogic(String logic) {
        this.logic = " " + logic + " ";
        if(StringUtils.isBlank(logic)){
            this.logic = "";
        }
        return this;
    }

    public String getLogic() {
        return logic;
    }
}
