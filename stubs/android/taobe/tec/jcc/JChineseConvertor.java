// Stand-in for Jcc (taobe.tec.jcc, not served): simplified to traditional Chinese with a small table of common characters.
package taobe.tec.jcc;

import java.util.HashMap;
import java.util.Map;

public class JChineseConvertor {
    private static final String SIMPLIFIED =
            "书说这个们来时为会国学对发后经动开关长门问间见现觉实体点还进过边头东车马鸟鱼龙风" +
            "飞云电话语读写记让认识请谁调讲论设计该详试诗词译议连运远选钱银铁错钟万与专业丝两" +
            "严丰临丽举义乐习乡买乱争亏产亲亿仅从仓仪价众优伤传伟侠债儿党兰兴养内册军农决况冻" +
            "净凉减几凤击划刘则刚创删别剧劝办务劳势区医华协单卖卫却厂厅历压县参双变叶号叹吗听" +
            "启员响团园围图圆圣场坏块坚墙壮声处备够夺奋奖妇妈娱孙宁宝审宫宽宾寻导寿将尔尘尝层" +
            "属岁岛币师带帮广庆库应废张弹强归当录忆怀态总恋恶恼悦惊惯愿战戏户执扩扫扬护报担拥" +
            "择挂挥损换据摆敌数断无旧显晓暂术机杀杂权条杨极构枪标树样桥梦检楼欢残毕气汉汤没泪" +
            "泽洁浅测济浓润温游湾满灭灯灵灾炉烟烦热爱爷状犹独狮献环画疗疯盖盘码确礼祸离种积称" +
            "稳穷竞笔签简粮紧红约级纪纯纸线练组细终结给绝统继续维绿网罗职联聪胜脑脚脸舰艺节苏" +
            "范荣药获营蓝虑虚虫虽补装观规视览触订训讯许访证评诉诚误课谈谢谱贝负财责败货质贫购" +
            "贵费贴贺资赏赛赞赠赵赶跃踪转轮软轻载较辆输辞达迁违迟适递遗邮邻郑释针钢钥铃链销锁" +
            "锋键镜闪闭闲闹闻阅队阳阴阵阶际陆陈险随隐难雾静韩页顶项顺须顾预领题颜额飘饭饮馆驾" +
            "验骑鲜鸡鸣麦黄齐龟";
    private static final String TRADITIONAL =
            "書說這個們來時為會國學對發後經動開關長門問間見現覺實體點還進過邊頭東車馬鳥魚龍風" +
            "飛雲電話語讀寫記讓認識請誰調講論設計該詳試詩詞譯議連運遠選錢銀鐵錯鐘萬與專業絲兩" +
            "嚴豐臨麗舉義樂習鄉買亂爭虧產親億僅從倉儀價眾優傷傳偉俠債兒黨蘭興養內冊軍農決況凍" +
            "淨涼減幾鳳擊劃劉則剛創刪別劇勸辦務勞勢區醫華協單賣衛卻廠廳歷壓縣參雙變葉號嘆嗎聽" +
            "啟員響團園圍圖圓聖場壞塊堅牆壯聲處備夠奪奮獎婦媽娛孫寧寶審宮寬賓尋導壽將爾塵嘗層" +
            "屬歲島幣師帶幫廣慶庫應廢張彈強歸當錄憶懷態總戀惡惱悅驚慣願戰戲戶執擴掃揚護報擔擁" +
            "擇掛揮損換據擺敵數斷無舊顯曉暫術機殺雜權條楊極構槍標樹樣橋夢檢樓歡殘畢氣漢湯沒淚" +
            "澤潔淺測濟濃潤溫遊灣滿滅燈靈災爐煙煩熱愛爺狀猶獨獅獻環畫療瘋蓋盤碼確禮禍離種積稱" +
            "穩窮競筆簽簡糧緊紅約級紀純紙線練組細終結給絕統繼續維綠網羅職聯聰勝腦腳臉艦藝節蘇" +
            "範榮藥獲營藍慮虛蟲雖補裝觀規視覽觸訂訓訊許訪證評訴誠誤課談謝譜貝負財責敗貨質貧購" +
            "貴費貼賀資賞賽贊贈趙趕躍蹤轉輪軟輕載較輛輸辭達遷違遲適遞遺郵鄰鄭釋針鋼鑰鈴鏈銷鎖" +
            "鋒鍵鏡閃閉閒鬧聞閱隊陽陰陣階際陸陳險隨隱難霧靜韓頁頂項順須顧預領題顏額飄飯飲館駕" +
            "驗騎鮮雞鳴麥黃齊龜";

    private static JChineseConvertor instance;

    private final Map<Character, Character> table = new HashMap<>();

    private JChineseConvertor() {
        for (int i = 0; i < SIMPLIFIED.length(); i++) {
            table.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
        }
    }

    /**
     * Cannot fail here; the library's getInstance reads its conversion tables from resource files
     * and declares IOException.
     */
    public static synchronized JChineseConvertor getInstance() {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /** Simplified to traditional; characters not in the table stay as they are. */
    public String s2t(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            Character traditional = table.get(text.charAt(i));
            out.append(traditional == null ? text.charAt(i) : traditional);
        }
        return out.toString();
    }
}
