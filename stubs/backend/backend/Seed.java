// Backend stand-in (for the app's real HTTP backend): the data it starts with (and gets back on
// /__stub/reset): experts and parents with phone+password accounts, circles (= expert
// categories), posts, consults, events, videos, slides, voice classes, meetings and leaves.
// Every seed account's password is 123456.
package backend;

import java.util.*;

final class Seed {
    static final String PW = "123456";
    static final long H = 3600_000L, D = 24 * H;

    static String img(String name) { return Store.CDN + "seed/" + name + ".png"; }

    static Store.User user(Store s, int id, String mobile, String name, int role, String gender, int category, String tags, String intro) {
        Store.User u = new Store.User();
        u.id = id; u.mobile = mobile; u.password = PW; u.name = name; u.role = role; u.gender = gender; u.category = category; u.tags = tags;
        u.introduction = intro; u.avatar = img("avatar" + id); u.cover = img("cover" + id); u.background = img("bg" + id);
        u.hxPassword = "hx" + id; u.created = System.currentTimeMillis() - 200 * D;
        Account.setCity(u, "110100"); u.lat = 39.9 + id % 7 * 0.01; u.lon = 116.4 + id % 5 * 0.01;
        return s.addUser(u);
    }

    static void baby(Store.User u, String gender, String birthday, String friendly) {
        u.babies.add(Json.o("baby_id", String.valueOf(u.id * 10 + u.babies.size() + 1), "gender", gender, "birthday", birthday, "friendly_birthday", friendly));
    }

    static void fill(Store s) {
        long now = System.currentTimeMillis();
        s.version = Json.o("version", "1.0", "info", "修复了一些问题", "pub_date", "2016-01-01", "url", Store.CDN + "apk/zenratro-1.0.apk", "level", "optional");
        String[][] leaves = {{"1000", "桉树叶", "100"}, {"1001", "月桂叶", "200"}, {"1002", "棕榈叶", "500"}, {"1003", "枫叶", "1000"}, {"1004", "银杏叶", "2000"}, {"1005", "杨树叶", "5000"}};
        for (String[] l : leaves)
            s.leaves.add(Json.o("leaf_id", l[0], "name", l[1], "image", Store.CDN + "leaf/" + l[0] + ".png", "price", l[2], "info", "送给老师" + l[1], "timestamp", "1451577600"));

        // circles (their ids are also the expert category ids)
        String[][] circles = {{"孕期交流", "准妈妈们的孕期经验"}, {"新生儿护理", "0-1岁宝宝的护理"}, {"早期教育", "早教方法与资源"},
                {"营养辅食", "辅食添加与营养"}, {"心理成长", "宝宝的心理与情绪"}, {"亲子游戏", "在家就能玩的游戏"}};
        for (int i = 0; i < circles.length; i++) {
            Store.Circle c = new Store.Circle();
            c.id = i + 1; c.name = circles[i][0]; c.introduction = circles[i][1]; c.cover = img("circle" + c.id); c.sort = i;
            c.hasVoice = c.id <= 3; c.category = true; c.recommended = c.id <= 4;
            s.circles.put(c.id, c);
        }

        // experts (role 2), 达人 (role 3), staff, parents
        Store.User e1 = user(s, 101, "13800000101", "王丽华", 2, "2", 2, "儿科,喂养", "儿科主任医师，从医二十年。");
        Store.User e2 = user(s, 102, "13800000102", "陈建国", 2, "1", 5, "儿童心理,情绪", "儿童心理咨询师。");
        Store.User e3 = user(s, 103, "13800000103", "李静", 2, "2", 3, "早教,阅读", "早期教育专家，绘本阅读推广人。");
        Store.User e4 = user(s, 104, "13800000104", "赵敏", 2, "2", 4, "营养,辅食", "注册营养师。");
        Store.User e5 = user(s, 105, "13800000105", "刘芳", 2, "2", 1, "孕产,分娩", "妇产科医生。");
        Store.User t1 = user(s, 106, "13800000106", "孙悦", 3, "2", 6, "亲子游戏", "两个孩子的妈妈，亲子游戏达人。");
        Store.User t2 = user(s, 107, "13800000107", "周婷", 3, "2", 3, "手工,绘本", "手工与绘本达人。");
        for (Store.User e : List.of(e1, e2, e3, e4, e5, t1, t2)) { e.pro = true; e.recommended = true; }
        // two more experts in each category, so that every category has at least three (a feed's header shows three)
        String[] more = {"吴倩", "郑红", "冯丽", "何平", "黄蕾", "高翔", "林琳", "马丽", "罗兰", "梁静", "宋佳", "唐宁"};
        for (int i = 0; i < more.length; i++)
            user(s, 110 + i, "138000001" + (10 + i), more[i], 2, i % 2 == 0 ? "2" : "1", i / 2 + 1, circles[i / 2][0], circles[i / 2][1] + "方面的专家。").pro = true;
        e1.todayExpert = true;
        e1.lectures.add(Json.o("lecture_id", "1", "cover", img("lecture1"), "titile", "新生儿喂养讲座", "talker", e1.name, "location", "北京儿童医院",
                "introduction", "母乳与配方奶喂养", "lecture_time", "2016-03-01 14:00", "jump_link", Store.SHARE + "lecture/1", "share_link", Store.SHARE + "lecture/1"));
        e1.articles.add(Json.o("article_id", "1", "titile", "宝宝发烧怎么办", "introduction", "发烧的家庭护理", "cover", img("article1"),
                "published_at", "2016-02-01", "jump_link", Store.SHARE + "article/1", "share_link", Store.SHARE + "article/1"));
        e1.books.add(Json.o("book_id", "1", "title", "育儿百科", "writer", e1.name, "publisher", "人民卫生出版社", "introduction", "从出生到三岁",
                "page_num", "320", "cover", img("book1"), "published_at", "2015-06-01", "jump_link", Store.SHARE + "book/1", "share_link", Store.SHARE + "book/1"));
        for (Store.User staff : List.of(user(s, 209, "13700000209", "客服小助手", 1, "2", 0, "", "有问题找我"), user(s, 3060, "13700003060", "问答助理", 1, "2", 0, "", "专家问答助理")))
            staff.lat = staff.lon = Double.NaN; // staff have no position (not "nearby")
        Store.User p1 = user(s, 501, "13900000501", "张妈妈", 1, "2", 0, "", "一岁宝宝的妈妈");
        Store.User p2 = user(s, 502, "13900000502", "李爸爸", 1, "1", 0, "", "新手爸爸");
        Store.User p3 = user(s, 503, "13900000503", "王妈妈", 1, "2", 0, "", "准备要二胎");
        p1.postMaster = true;
        baby(p1, "1", "2015-03-01", "1岁");
        baby(p2, "2", "2015-10-01", "5个月");
        baby(p3, "1", "2013-05-01", "2岁10个月");
        p3.pro = true;
        s.setRel("fu", 501, 101, true); s.setRel("fu", 502, 101, true); s.setRel("fu", 501, 103, true); s.setRel("fu", 502, 501, true); s.setRel("fu", 102, 501, true);
        s.setRel("lu", 501, 101, true);
        s.setRel("fc", 501, 2, true); s.setRel("fc", 501, 3, true); s.setRel("fc", 502, 2, true);
        s.moment(501, 4, 101); s.moment(501, 3, 2);
        content(s, now);
        s.seqAtLeast(1000);
    }

    static Store.Post post(Store s, int id, int circle, int author, String title, String content, long at, String... images) {
        Store.Post p = new Store.Post();
        p.id = id; p.circleId = circle; p.authorId = author; p.title = title; p.content = content; p.created = p.updated = at;
        for (String i : images) p.images.add(img(i));
        s.posts.put(id, p);
        Store.Moment m = new Store.Moment(); m.id = 9000 + id; m.ownerId = author; m.type = 5; m.refId = id; m.time = at; s.moments.add(m);
        s.seen.put(author + ":" + id, at);
        return p;
    }

    static Store.PostComment comment(Store s, int id, Store.Post p, int author, String text, long at) {
        Store.PostComment c = new Store.PostComment();
        c.id = id; c.postId = p.id; c.authorId = author; c.content = text; c.created = at; p.updated = Math.max(p.updated, at);
        s.comments.put(id, c);
        if (author != p.authorId) {
            Store.Notice n = new Store.Notice(); n.id = 8000 + id; n.userId = p.authorId; n.postId = p.id; n.fromId = author; n.time = at; s.notices.add(n);
            if (s.moments.stream().noneMatch(m -> m.ownerId == author && m.refId == p.id && (m.type == 1 || m.type == 5))) {
                Store.Moment m = new Store.Moment(); m.id = 9500 + id; m.ownerId = author; m.type = 1; m.refId = p.id; m.time = at; s.moments.add(m);
            }
        }
        return c;
    }

    static void reply(Store s, int id, Store.PostComment c, int author, int replyTo, String text, long at) {
        Store.Reply r = new Store.Reply();
        r.id = id; r.commentId = c.id; r.postId = c.postId; r.authorId = author; r.replyUserId = replyTo; r.content = text; r.created = at;
        s.replies.put(id, r);
    }

    static Store.Event event(Store s, int id, String title, String city, double lat, double lon, int price, long start, String address) {
        Store.Event e = new Store.Event();
        e.id = id; e.title = title; e.city = city; e.lat = lat; e.lon = lon; e.price = price; e.start = start; e.address = address;
        e.cover = img("event" + id); e.introduction = title + "，欢迎家长带宝宝参加。"; e.introLink = Store.SHARE + "event/" + id;
        e.eventTime = Store.fmt(start, "yyyy-MM-dd HH:mm") + "-" + Store.fmt(start + 2 * H, "HH:mm");
        e.eventTimeList = e.eventTime; e.contact = "010-6" + String.format("%07d", id);
        e.posters.add(Json.o("url", img("poster" + id + "a"), "desc", title));
        e.posters.add(Json.o("url", img("poster" + id + "b"), "desc", "活动现场"));
        s.events.put(id, e);
        return e;
    }

    static Store.VoiceClass klass(Store s, int id, int owner, int circle, String title, int state, long stime, int price, int price2) {
        Store.VoiceClass c = new Store.VoiceClass();
        c.id = id; c.ownerId = owner; c.circleId = circle; c.title = title; c.state = state; c.stime = stime; c.price = price; c.price2 = price2;
        c.cover = img("class" + id); c.image = img("classimg" + id); c.intro = title + "：课程介绍。"; c.outline = "一、概述\n二、要点\n三、答疑";
        if (state != 0) c.htime = stime;
        c.listeners = 20 + id;
        s.classes.put(id, c);
        return c;
    }

    static Map<String, Object> question(Store s, Store.VoiceClass c, int qid, int uid, String q, long at) {
        Store.User u = s.users.get(uid);
        Map<String, Object> m = Json.o("qid", String.valueOf(qid), "vid", String.valueOf(c.id), "que", q, "qat", Store.minute(at), "name", u.name, "avatar", u.avatar,
                "snm", "0", "act", "2", "owner", String.valueOf(uid), "lat", Store.minute(at));
        c.qa.add(m);
        return m;
    }

    static void content(Store s, long now) {
        // posts, comments, replies (circle 2 and 3 busy; post 201 is top, 202 selected)
        Store.Post p1 = post(s, 201, 2, 501, "新生儿黄疸怎么办", "宝宝出生第三天皮肤发黄，需要去医院吗？", now - 5 * D);
        p1.top = true;
        Store.Post p2 = post(s, 202, 2, 502, "分享：夜奶经验", "坚持了三个月，总结几点经验给大家。", now - 3 * D, "post202a", "post202b");
        p2.selected = true;
        Store.Post p3 = post(s, 203, 2, 101, "专家提醒：秋季腹泻", "秋季是轮状病毒高发季节，注意补液。", now - 2 * D);
        post(s, 204, 3, 503, "两岁宝宝读什么绘本", "求推荐适合两岁宝宝的绘本。", now - 1 * D);
        post(s, 205, 3, 103, "亲子阅读的五个方法", "每天固定时间，和宝宝一起读。", now - 20 * H, "post205a");
        post(s, 206, 4, 501, "一岁宝宝辅食食谱", "每天的食谱分享。", now - 6 * H);
        post(s, 207, 6, 106, "在家玩的感统游戏", "准备一条毛巾就可以玩。", now - 2 * H);
        post(s, 1, 1, 105, "欢迎来到学堂", "有问题可以在这里发帖交流。", now - 30 * D);
        Store.PostComment c1 = comment(s, 301, p1, 101, "多晒太阳，多喂奶，超过15就要去医院检查。", now - 4 * D);
        Store.PostComment c2 = comment(s, 302, p1, 502, "我家也是这样，一周后就退了。", now - 3 * D);
        comment(s, 303, p2, 501, "非常实用，谢谢分享！", now - 2 * D);
        comment(s, 304, p3, 503, "学到了。", now - 1 * D);
        reply(s, 351, c1, 501, 101, "谢谢王医生！", now - 4 * D + H);
        reply(s, 352, c1, 101, 501, "不客气，有问题随时问。", now - 4 * D + 2 * H);
        reply(s, 353, c2, 501, 502, "好的，放心多了。", now - 3 * D + H);

        // expert reviews
        String[][] reviews = {{"501", "王医生很耐心，讲得很清楚。"}, {"502", "专业！"}};
        for (int i = 0; i < reviews.length; i++) {
            Store.Review r = new Store.Review(); r.id = 381 + i; r.expertId = 101; r.authorId = Integer.parseInt(reviews[i][0]); r.content = reviews[i][1]; r.created = now - (i + 1) * D;
            s.reviews.put(r.id, r);
        }

        // consults: 401 answered (unread by the asker), 402 waiting for the expert, 403 anonymous and answered
        String issue = "宝宝一岁了，最近晚上总是醒来好几次，每次都要抱着哄很久才能睡着。白天精神还可以，吃饭也正常。我们试过调整睡前的习惯，比如洗澡、讲故事，但效果不明显。请问这是正常的吗？我们应该怎么做才能帮助宝宝睡整觉？";
        Store.Consult k1 = new Store.Consult(); k1.id = 401; k1.authorId = 501; k1.expertId = 101; k1.title = "一岁宝宝夜醒频繁"; k1.issue = issue; k1.issued = now - 3 * D;
        k1.answered = true; k1.answer = "一岁左右夜醒常见，建议固定作息、减少夜奶，逐步让宝宝学会自己入睡。"; k1.answeredAt = now - 2 * D; k1.readByAuthor = false; k1.readByExpert = true;
        Store.Consult k2 = new Store.Consult(); k2.id = 402; k2.authorId = 502; k2.expertId = 101; k2.title = "辅食过敏怎么办"; k2.issue = issue; k2.issued = now - 5 * H;
        Store.Consult k3 = new Store.Consult(); k3.id = 403; k3.authorId = 503; k3.expertId = 102; k3.title = "宝宝爱发脾气"; k3.issue = issue; k3.issued = now - 6 * D; k3.anonymous = true;
        k3.answered = true; k3.answer = "两岁左右情绪表达能力有限，先共情，再引导。"; k3.answeredAt = now - 5 * D; k3.readByExpert = true;
        for (Store.Consult k : List.of(k1, k2, k3)) s.consults.put(k.id, k);
        s.setRel("lc", 502, 401, true);

        // events (北京 and one in 上海); 11 is a top event, 15 opens an external page
        event(s, 11, "亲子绘本阅读会", "北京", 39.915, 116.404, 0, now + 2 * D, "北京市东城区图书馆").top = true;
        event(s, 12, "宝宝游泳体验课", "北京", 39.99, 116.31, 99, now + 4 * D, "北京市海淀区游泳馆");
        event(s, 13, "周末亲子手工", "北京", 39.93, 116.45, 50, now + 1 * D, "北京市朝阳区手工坊");
        event(s, 14, "儿童安全座椅讲座", "北京", 39.86, 116.38, 0, now + 7 * D, "北京市丰台区社区中心");
        Store.Event e5 = event(s, 15, "户外自然探索营", "北京", 40.05, 116.30, 199, now + 10 * D, "北京市昌平区");
        e5.etype = "2"; e5.jumpUrl = Store.SHARE + "outside/15";
        event(s, 16, "上海亲子音乐会", "上海", 31.23, 121.47, 120, now + 3 * D, "上海市黄浦区音乐厅");
        s.setRel("fe", 501, 11, true); s.moment(501, 2, 11);
        Store.EventComment ec = new Store.EventComment(); ec.id = 391; ec.eventId = 11; ec.authorId = 502; ec.content = "上次去过，很不错！"; ec.created = now - D;
        s.eventComments.put(ec.id, ec);

        // videos
        String[] vt = {"新生儿抚触", "辅食制作：南瓜泥", "如何给宝宝读绘本"};
        for (int i = 0; i < vt.length; i++) {
            Store.Video v = new Store.Video(); v.id = 21 + i; v.title = vt[i]; v.introduction = vt[i] + "视频教程"; v.url = Store.CDN + "media/video" + v.id + ".mp4";
            v.cover = img("video" + v.id); v.created = now - (10 - i) * D;
            s.videos.put(v.id, v);
        }
        for (int i = 0; i < 5; i++) { // older recordings: only the lecture hall lists them
            Store.Video v = new Store.Video(); v.id = 24 + i; v.title = "往期讲座回放" + (i + 1); v.introduction = v.title; v.url = Store.CDN + "media/video" + v.id + ".mp4";
            v.cover = img("video" + v.id); v.created = now - (30 + i) * D; v.hot = false;
            s.videos.put(v.id, v);
        }
        Store.VideoComment vc = new Store.VideoComment(); vc.id = 395; vc.videoId = 21; vc.authorId = 501; vc.content = "学会了！"; vc.created = now - D;
        s.videoComments.put(vc.id, vc);

        // voice classes (state 0 upcoming, 1 live, 2 ended), a video course with chapters, meetings
        Store.VoiceClass v31 = klass(s, 31, 101, 2, "新生儿日常护理（直播中）", 1, now - 20 * 60_000L, 0, 0);
        klass(s, 32, 101, 2, "宝宝发烧的家庭护理", 0, now + 10 * 60_000L, 990, 490);
        klass(s, 33, 103, 3, "0-3岁语言启蒙", 0, now + 3 * D, 1990, 990);
        Store.VoiceClass v34 = klass(s, 34, 102, 5, "如何应对宝宝的情绪", 2, now - 7 * D, 990, 590);
        klass(s, 35, 103, 3, "绘本怎么选", 2, now - 14 * D, 0, 0);
        Store.VoiceClass v41 = klass(s, 41, 104, 4, "辅食添加全课程", 2, now - 20 * D, 500, 300);
        v41.vtp = 2; v41.jumptype = "voice2";
        v41.discount.add(Json.o("num", "3", "value", "0.8", "tp", "1"));
        v41.discount.add(Json.o("num", "2", "value", "0.9", "tp", "1"));
        String[] ch = {"第一课：何时添加辅食", "第二课：第一口吃什么", "第三课：过敏与应对"};
        for (int i = 0; i < ch.length; i++) {
            Store.VoiceClass k = klass(s, 42 + i, 104, 4, ch[i], 2, now - (20 - i) * D, 500, 300);
            k.vtp = 2; k.parentId = 41; v41.chapters.add(k.id);
        }
        Store.VoiceClass m51 = klass(s, 51, 105, 1, "孕期营养访谈", 0, now + 10 * 60_000L, 0, 0);
        m51.meeting = true; m51.guestId = 104; m51.jumptype = "meeting";
        Store.VoiceClass m52 = klass(s, 52, 101, 2, "新手爸妈十问", 2, now - 9 * D, 0, 0);
        m52.meeting = true; m52.guestId = 103; m52.jumptype = "meeting";
        v31.sources.add(Json.o("url", Store.CDN + "seed/slide31a_1", "tp", "1", "uid", "101", "vid", "31", "videoid", ""));
        v31.timeline.add(Json.o("body", img("slide31a"), "time", "0", "uid", "101", "type", "2", "act", "1"));
        question(s, v31, 1, 501, "宝宝脐带什么时候脱落？", now - 10 * 60_000L);
        question(s, v31, 2, 502, "可以用爽身粉吗？", now - 5 * 60_000L);
        question(s, m52, 3, 502, "爸爸怎么参与夜间照顾？", now - 9 * D);
        v34.ratings.add(Json.o("star", "5", "content", "很有帮助", "avatar", s.users.get(502).avatar, "name", s.users.get(502).name, "uid", "502", "t", Store.minute(now - 6 * D), "time", Store.minute(now - 6 * D)));

        // slides (expert home, circles, classrooms)
        String[][] sl = {{"expert", "名医王丽华", "expert", "101"}, {"expert", "情绪课回放", "voice", "34"}, {"circle", "新生儿护理圈", "circle", "2"}, {"classroom", "新生儿抚触", "video", "21"}};
        for (int i = 0; i < sl.length; i++) {
            Store.Slide x = new Store.Slide(); x.id = 61 + i; x.place = sl[i][0]; x.title = sl[i][1]; x.jumptype = sl[i][2]; x.jumpto = sl[i][3]; x.cover = img("slide" + x.id);
            if (x.jumptype.equals("voice")) { x.state = "2"; x.stime = Store.minute(v34.stime); x.owner = "102"; x.expert = s.users.get(102).name; }
            s.slides.add(x);
        }
        // more expert-home slides, one per other jumptype (the voice one is class 32, upcoming)
        String[][] sl2 = {{"育儿讲座报名", "h5", Store.SHARE + "h5/lecture"}, {"新生儿抚触", "video", "21"}, {"新生儿黄疸怎么办", "post", "201"},
                {"亲子活动", "event", "11"}, {"张妈妈", "user", "501"}, {"宝宝发烧的家庭护理", "voice", "32"}, {"孕期交流圈", "circle", "1"}};
        for (int i = 0; i < sl2.length; i++) {
            Store.Slide x = new Store.Slide(); x.id = 71 + i; x.place = "expert"; x.title = sl2[i][0]; x.jumptype = sl2[i][1]; x.jumpto = sl2[i][2]; x.cover = img("slide" + x.id);
            if (x.jumptype.equals("voice")) { Store.VoiceClass k = s.classes.get(32); x.state = String.valueOf(k.state); x.stime = Store.minute(k.stime); x.owner = "101"; x.expert = s.users.get(101).name; }
            s.slides.add(x);
        }

        // paid orders: 502 bought the replay of 34; 501 tipped class 31 with two 棕榈叶
        Store.Order o1 = new Store.Order(); o1.outTradeNo = "SEED0001"; o1.prepayId = "wxseed1"; o1.nonce = "seed"; o1.userId = 502; o1.vid = 34; o1.productType = "voice2"; o1.productId = "34"; o1.num = 1; o1.totalFee = 590; o1.created = now - 6 * D;
        Store.Order o2 = new Store.Order(); o2.outTradeNo = "SEED0002"; o2.prepayId = "wxseed2"; o2.nonce = "seed"; o2.userId = 501; o2.vid = 31; o2.productType = "leaf"; o2.productId = "1002"; o2.num = 2; o2.totalFee = 1000; o2.created = now - 10 * 60_000L;
        for (Store.Order o : List.of(o1, o2)) { s.orders.put(o.outTradeNo, o); Payments.markPaid(o); }
    }
}
