/*
 * Maps an extra_config block: a duration that defaults to -1 and two position entries, each with a
 * rotation, a center and a size.
 */
package com.renvozo.business.ads.core.data.bean;

/**
 * 公共广告中extra_config对应的业务实体
 */
public final class ExtraConfigBean extends BaseBean {
    private static final long serialVersionUID = 954949525402506858L;

    public int duration = -1;
    public FormerPosBean former_pos;
    public LatterPosBean latter_pos;

    public int getDuration() {
        return duration;
    }

    /**
     * Declared as a non-static inner class, so each instance needs an enclosing ExtraConfigBean;
     * LatterPosBean below has the same shape and the same rule.
     */
    public class FormerPosBean extends BaseBean {
        private static final long serialVersionUID = 8206736417917589868L;
        public float rotation;
        public String center;
        public String size;
    }

    public class LatterPosBean extends BaseBean {
        private static final long serialVersionUID = -2906400407329009143L;
        public float rotation;
        public String center;
        public String size;
    }
}
