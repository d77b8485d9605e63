/*
 * Database entity for a child, stored by xUtils in the baby table, with a toString that prints
 * every field.
 */
package com.zenratro.expert.data;

import com.lidroid.xutils.db.annotation.Table;

/**
 * Once the table exists, a unique index on brith and gender rejects a second row with the same
 * pair.
 */
@Table(name = "baby", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON baby(brith,gender)")
public class Baby extends EntityBase {
    private static final long serialVersionUID = 1L;
    public String brith;
    public String gender;
    public String baby_id;
    public String birthday;
    public String friendly_birthday;
    public boolean isFinish;

    @Override
    public String toString() {
        return "Baby [brith=" + brith + ", gender=" + gender + ", baby_id="
                + baby_id + ", birthday=" + birthday + ", friendly_birthday="
                + friendly_birthday + ", isFinish=" + isFinish + "]";
    }

}
