package com.zenratro.expert.listener;

import com.zenratro.expert.data.SmsDetailEntity;

/**
 * 详情页回调列表页, 更新列表里 position 行的状态 (关注/取消关注, 已读/已回答, 删除, 新增)
 */
public interface SmsChage {
	void changeNomal(int position);

	void changeVoice(int position);

	void clear(int position);

	void add(SmsDetailEntity sms, int position);
}
