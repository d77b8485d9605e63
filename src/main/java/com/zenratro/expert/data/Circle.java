/*
 * Serializable circle record whose identity is circle_id alone. equals and hashCode both use only
 * that field, so two instances with the same id match in sets and maps whatever their other fields
 * hold.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class Circle implements Serializable {

    private static final long serialVersionUID = 1L;
    public String follow_num;
    public String name;
    public String post_num;

    public String introduction;
    public String is_focused;
    public String has_voice;
    public String cover;
    public String v1_num;//课程
    public String is_show;
    public String circle_id;
    public String v2_num;//课程

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if ((o == null) || (!(o instanceof Circle)))
            result = false;
        else {
            if (this == o)
                result = true;
            else {
                Circle fn = (Circle) o;
                result = (fn.circle_id.equals(this.circle_id));
            }
        }
        return result;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids give equal hashes, as equals requires.
        return circle_id == null ? 0 : circle_id.hashCode();
    }

    @Override
    public String toString() {
        return "Circle [follow_num=" + follow_num + ", name=" + name
                + ", post_num=" + post_num + ", introduction=" + introduction
                + ", is_focused=" + is_focused + ", has_voice=" + has_voice
                + ", cover=" + cover + ", v1_num=" + v1_num + ", is_show="
                + is_show + ", circle_id=" + circle_id + ", v2_num=" + v2_num
                + "]";
    }

}
