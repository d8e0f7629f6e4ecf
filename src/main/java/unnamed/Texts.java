package unnamed;

/**
 * The game's texts, tables and resource names. GameCanvas, RaceTrack and Racer implement this
 * interface; MeshRenderer and SaveData read it as Texts.X. Stage tables have one entry per stage
 * (12, indexed by SaveData.progressTime); car tables one row per car (9 = 3 kinds x 3 colours,
 * indexed by SaveData.progressLevel = kind * 3 + colour).
 */
public interface Texts {

    // ---- Car layout: 3 columns (colours) x 3 rows (kinds) ----

    /** Cars per row on the car-select grid; every reader branches on == 3. */
    int carColumns = 3;

    /** SaveData keeps 3 * carKinds car slots, one per car. */
    int carKinds = 3;

    /** Car names, index kind * 3 + colour; [3] and [6] are cut to 3 characters (the kind). */
    String[] carNames = {
        "闪电号红", "闪电号蓝", "闪电号黄",
        "猎豹号红", "猎豹号蓝", "猎豹号黄",
        "雷霆号红", "雷霆号蓝", "雷霆号黄"
    };

    /** Starting level of speed, acceleration and safety for each car. */
    int[][] baseUpgradeLevels = {
        {2, 2, 2}, {2, 2, 2}, {2, 2, 2},
        {3, 3, 2}, {3, 3, 2}, {3, 3, 2},
        {4, 4, 3}, {4, 4, 3}, {4, 4, 3}
    };

    /** Highest level of each stat (at most 16: the bars show level / 2 cells). */
    int[][] maxUpgradeLevels = {
        {8, 8, 8}, {8, 8, 8}, {8, 8, 8},
        {10, 10, 8}, {10, 10, 8}, {10, 10, 8},
        {12, 12, 10}, {12, 12, 10}, {12, 12, 10}
    };

    /** Gold for one upgrade step, index = level - base level. */
    int[] upgradePrices = {500, 800, 1200, 1600, 2000, 2500, 3000, 4000};

    /** Stats of a fresh save: the base levels. */
    int[][] defaultUpgradeLevels = baseUpgradeLevels;

    /** Descriptions of the three stats on the upgrade screen. */
    String[] upgradeTexts = {
        "速度：提高最高车速。",
        "加速力：更快达到最高车速。",
        "安全性：减少碰撞后的减速。"
    };

    // ---- Stages ----

    /** Stage markers on the map, a snake of 4 rows of 3, 50 pixels apart. */
    int[] stageMapX = {70, 120, 170, 170, 120, 70, 70, 120, 170, 170, 120, 70};
    /**
     * Rows step 50 down from 70, and x runs back on every second row. Index 3 is (170, 120), right
     * below index 2. Both arrays need 12 entries.
     */
    int[] stageMapY = {70, 70, 70, 120, 120, 120, 170, 170, 170, 220, 220, 220};

    /** Map marker set: 1 uses the first set, any other value the set 6 further on. */
    int[] stageKinds = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /** 0 = marker always shown, 1 = shown once the tutorial is done (stages 9 to 11). */
    int[] stageLockTypes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1};

    /** Number of top places that win the stage. */
    int[] stageGoals = {3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1};

    /** Laps per race. */
    int[] lapCounts = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

    /** Track files: /res/track/NAME.bin. */
    String[] trackFiles = {
        "track0", "track1", "track2", "track3", "track4", "track5",
        "track6", "track7", "track8", "track9", "track10", "track11"
    };

    /** Track theme 0..4: colours below and scenery sprites 18 + v and 23 + v. */
    int[] trackVariant = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 4};

    /** Opponent codes of the 5 AI racers (-1 would mean human). */
    int[][] opponentTypes = {
        {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5},
        {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5},
        {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5}
    };

    /** Upgrade budget of the AI racers per stage, in gold, scaled by payoutScale percent. */
    int[] basePayout = {0, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 8000};
    /**
     * A percentage of the stage's basePayout: 1500 at 120 gives 1800 gold.
     */
    int[] payoutScale = {60, 80, 100, 120, 140};

    /** true would use the scrolling story layout on the stage story screen. */
    boolean[] levelHasExtras = {
        false, false, false, false, false, false,
        false, false, false, false, false, false
    };

    /** Index into imageNames of the story background and race backdrop (0..3). */
    int[] levelImageIndex = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};

    /** Index into levelMusic of the race music. */
    int[] levelMusicIndex = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};

    /** QQ points for the first win of a stage. */
    int[] stagePoints = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120};

    /** Caption on the race loading screen. */
    String[] stageNames = {
        "第1关 小镇街道", "第2关 小镇广场", "第3关 小镇码头",
        "第4关 山谷小路", "第5关 山谷隧道", "第6关 山谷大桥",
        "第7关 海滨公路", "第8关 海滨沙滩", "第9关 海滨灯塔",
        "第10关 城市环路", "第11关 城市高架", "第12关 最终决战"
    };

    /** Hint after the first win of a stage, index progressTime - 1 (0..10). */
    String[] levelHints = {
        "提示：收集皇冠可以获得奖励。",
        "提示：在车库里可以升级赛车。",
        "提示：道具箱里有各种道具。",
        "提示：氮气满了可以加速。",
        "提示：弯道时注意减速。",
        "提示：小心赛道上的油污。",
        "提示：护盾可以挡住攻击。",
        "提示：集齐碎片开启拼图游戏。",
        "提示：不同赛车适合不同赛道。",
        "提示：刷新纪录也有奖励。",
        "提示：最终决战就要开始了！"
    };

    /** Goal line: [1] + 1 + [2] + [3] for first place, else [0] + N + [2] + [3]. */
    String[] goalTextParts = {"目标：前", "目标：第", "名", "即可过关"};

    /** Stage 9/10 needs a car kind; the kind name is drawn between the two lines. */
    String[] stageConfirmLines = {"本关需要使用", "系列赛车参赛"};

    /** Unlocking a stage story for 50000 gold; the price is drawn between the lines. */
    String[] purchaseLines = {"花费", "金币开启本关？"};

    // ---- Story: chapters of (type, index, text) triples ----

    /**
     * Chapters 0..11: intro of each stage; 12: opening of the ending screen; 13..19: its
     * scenes (19 is the last). Type "0" shows speaker 20 + index, "1" panel 9 + index.
     */
    String[][] stageStories = {
        {"0", "0", "莫西镇的赛车大赛开始了！", "1", "0", "先在小镇街道上热热身吧。"},
        {"0", "1", "广场上来了一群陌生车手。", "1", "0", "赢了他们才能继续前进。"},
        {"0", "0", "码头的路又湿又滑。", "1", "1", "小心别冲进海里！"},
        {"0", "2", "山谷里的小路弯道很多。", "1", "0", "注意控制车速。"},
        {"0", "1", "隧道里光线很暗。", "1", "1", "跟紧前面的车灯。"},
        {"0", "0", "大桥上的风很大。", "1", "2", "这次要进入前两名。"},
        {"0", "2", "海滨公路景色真美。", "1", "0", "可别只顾着看风景。"},
        {"0", "1", "沙滩上跑不快。", "1", "1", "多用氮气加速吧。"},
        {"0", "0", "灯塔下有人在等你。", "1", "2", "这次只有第一名才算赢。"},
        {"0", "2", "城市环路车手如云。", "1", "0", "这里需要猎豹号参赛。"},
        {"0", "1", "高架桥上的对手更强了。", "1", "1", "这里需要雷霆号参赛。"},
        {"0", "0", "最终决战的时刻到了！", "1", "2", "赢下这场比赛吧！"},
        {"0", "0", "比赛结束了，小镇却不平静。", "1", "0", "好像有什么东西不见了。"},
        {"0", "1", "原来是小镇的宝物被偷了。", "1", "1", "我们去把它找回来。"},
        {"0", "2", "宝物碎成了好几块。", "1", "0", "得把碎片都找齐。"},
        {"0", "0", "找到了最后一块碎片！", "1", "2", "快把它们拼起来。"},
        {"0", "1", "碎片发出了光芒。", "1", "0", "宝物就要复原了。"},
        {"0", "2", "这是最后一块碎片。", "1", "1", "把它放到正确的位置。"},
        {"0", "0", "宝物终于复原了。", "1", "2", "小镇又恢复了平静。"},
        {"0", "0", "谢谢你，赛车手！", "1", "0", "莫西镇永远欢迎你。"}
    };

    /** Opening pages: (card "0" or "1", text) pairs. */
    String[] introPages = {
        "0", "一群神秘车手来到了小镇。",
        "1", "他们要夺走小镇的宝物！",
        "0", "只有赢得比赛才能阻止他们。"
    };

    // ---- Rewards: "gold:N", "car:N", "power", "puzzle", "stage:N" ----

    /** Reward for the Nth crown (index crowns - 1; the last one repeats). */
    String[] rewardsA = {
        "car:1", "gold:2000", "car:2", "power", "car:3", "gold:5000",
        "car:4", "power", "car:5", "gold:10000", "car:6", "power"
    };

    /** Reward for the Nth puzzle solution; [0] opens the puzzle game. */
    String[] rewardsB = {"puzzle", "car:7", "gold:10000", "car:8", "stage:10", "gold:20000"};

    /** Label of a "power" reward in the reward list. */
    String[] itemNames = {"无限氮气防护"};

    /** Two-line descriptions in the reward box. */
    String[] powerTexts = {"无限氮气防护一个", "(比赛开始时使用)"};
    /**
     * Reward box text for the "puzzle" reward: [0], then [1] on the next line.
     */
    String[] puzzleTexts = {"拼图游戏开启", "(在主菜单选择)"};
    /**
     * Reward box text for a "stage:N" reward.
     */
    String[] stageTexts = {"秘密赛道开启", "(在地图界面选择)"};

    // ---- Puzzle: 5 x 8 board, 9 pieces (GameCanvas.pieceShapes) ----

    /**
     * Known solutions, each a real tiling: [0..39] the board row by row (row * 8 + col), each
     * cell piece + 1; then per piece p at 40 + 3p its orientation (pieceShapes2 index), column and
     * row of its top-left corner. Row 0 is given to the player with the puzzle game. No two rows
     * are equal, mirrored or turned by 180 degrees.
     */
    int[][] puzzleSolutions = {
        {1, 1, 2, 3, 3, 4, 5, 5,
         1, 1, 2, 2, 3, 4, 6, 5,
         7, 7, 8, 2, 2, 4, 6, 5,
         7, 8, 8, 8, 9, 4, 6, 6,
         7, 7, 8, 9, 9, 9, 9, 6,
         0, 0, 0,  0, 2, 0,  2, 3, 0,  1, 5, 0,  2, 6, 0,  5, 6, 1,  3, 0, 2,  0, 1, 2,  4, 3, 3},
        {3, 4, 4, 4, 4, 2, 1, 1,
         3, 3, 6, 6, 2, 2, 1, 1,
         6, 6, 6, 2, 2, 8, 7, 7,
         5, 5, 5, 9, 8, 8, 8, 7,
         5, 9, 9, 9, 9, 8, 7, 7,
         0, 6, 0,  3, 3, 0,  0, 0, 0,  0, 1, 0,  1, 0, 3,  4, 0, 1,  1, 6, 2,  0, 4, 2,  0, 1, 3},
        {4, 3, 3, 7, 7, 7, 1, 1,
         4, 3, 8, 7, 2, 7, 1, 1,
         4, 8, 8, 8, 2, 2, 5, 5,
         4, 9, 8, 6, 6, 2, 2, 5,
         9, 9, 9, 9, 6, 6, 6, 5,
         0, 6, 0,  0, 4, 1,  1, 1, 0,  1, 0, 0,  2, 6, 2,  0, 3, 3,  0, 3, 0,  0, 1, 1,  4, 0, 3},
        {6, 6, 6, 7, 7, 1, 1, 5,
         9, 2, 6, 6, 7, 1, 1, 5,
         9, 2, 2, 7, 7, 8, 5, 5,
         9, 9, 2, 2, 8, 8, 8, 3,
         9, 4, 4, 4, 4, 8, 3, 3,
         0, 5, 0,  0, 1, 1,  3, 6, 3,  0, 1, 4,  4, 6, 0,  2, 0, 0,  1, 3, 0,  0, 4, 2,  1, 0, 1},
        {3, 4, 4, 4, 4, 8, 7, 7,
         3, 3, 6, 2, 8, 8, 8, 7,
         5, 5, 6, 2, 2, 8, 7, 7,
         5, 6, 6, 9, 2, 2, 1, 1,
         5, 6, 9, 9, 9, 9, 1, 1,
         0, 6, 3,  0, 3, 1,  0, 0, 0,  0, 1, 0,  6, 0, 2,  3, 1, 1,  1, 6, 0,  0, 4, 0,  4, 2, 3},
        {4, 3, 3, 8, 2, 2, 5, 5,
         4, 3, 8, 8, 8, 2, 2, 5,
         4, 6, 6, 8, 7, 7, 2, 5,
         4, 9, 6, 6, 6, 7, 1, 1,
         9, 9, 9, 9, 7, 7, 1, 1,
         0, 6, 3,  2, 4, 0,  1, 1, 0,  1, 0, 0,  2, 6, 0,  0, 1, 2,  1, 4, 2,  0, 2, 0,  4, 0, 3}
    };

    /** SaveData keeps one solved flag per known solution. */
    int[][] puzzleItems = puzzleSolutions;

    /** Piece found after each stage (bonusCount 0..8). */
    int[] fragmentOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    /** Per piece: orientation, column, row on the board; the placement of solution 0. */
    int[] fragmentLayout = {
        0, 0, 0,  0, 2, 0,  2, 3, 0,  1, 5, 0,  2, 6, 0,  5, 6, 1,  3, 0, 2,  0, 1, 2,  4, 3, 3
    };

    /** New solution saved: [0], then [1] + count + [2]. */
    String[] puzzleDoneLines = {"恭喜！找到新答案！", "这是第", "个答案"};

    /** Board equals a saved solution: [0], then [1] + number + [2]. */
    String[] puzzleDuplicateLines = {"这个答案已经找到过", "与第", "个答案相同"};

    /** Hint asked for when every known solution is found. */
    String[] hintConfirmLines = {"所有答案都已找到", "不需要提示了"};

    /** Puzzle game chosen before it is open. */
    String[] puzzleLockedLines = {"拼图游戏尚未开启", "请先收集谜之碎片"};

    // ---- SMS and shop (items: 0 upload, 1 full version, 2 puzzle hint, 3 gold) ----

    /** Messages needed for each item; the full version takes two. */
    int[] smsRequired = {1, 2, 1, 1};

    /** SaveData keeps one sent counter per item. */
    int[] smsItems = smsRequired;

    /** Full-version prompt: [0] none sent yet, [1] after the first of two. */
    String[] lockedNotices = {
        "发送2条短信即可开启完整版，是否发送？",
        "已发送1条短信，再发送1条即可开启完整版。"
    };

    /** Full version just opened. */
    String[] unlockTexts = {"完整版已开启！", "感谢您的支持。"};

    /** Full version already open. */
    String[] unlockedNotice = {"您已开启完整版。"};

    /** Puzzle hint prompt and result. */
    String[] confirmNotice = {"发送短信获得一次拼图提示？"};
    /**
     * Shown once the hint message is sent.
     */
    String[] puzzleUnlockTexts = {"购买成功！拼图中将显示提示。"};

    /** Gold prompt and result; the current gold follows. */
    String[] purchasePrompts = {"发送短信获得50000金币。"};
    /**
     * Repeats the 50000 of purchasePrompts, so change both together.
     */
    String[] goldPurchasedText = {"成功获得50000金币！"};

    /** Shield prompt and result (30000 gold each); the current counts follow. */
    String[] purchaseStatusText = {"花费30000金币购买一个无限氮气防护？"};
    /**
     * The 30000 of purchaseStatusText is written into the text, not taken from a price value.
     */
    String[] shieldPurchasedText = {"购买成功！"};

    /** SMS screen: [3] while sending. */
    String[] smsStatusLines = {"发送短信", "确认发送", "发送完成", "正在发送短信..."};

    /** SMS sent: [0]; progress [1] + sent + [3] and [2] + left + [3]. */
    String[] smsSuccessParts = {"短信发送成功！", "已发送", "还需发送", "条"};

    // ---- Community, exchange, more games ----

    String[] communityMenuPage = {"欢迎来到积分社区。", "按确定键上传你的QQ积分。"};
    String[] communityInputPage = {"请输入你的QQ号码："};
    String[] communityLinkPage = {"访问手游PK台，和其他玩家比一比。"};
    /**
     * Each of the four exchangeNames groups covers three stages. Group g is stage indexes 3g to 3g
     * + 2, 12 in all.
     */
    String[] communityInfoPage = {"每个赛区的三关全部通过，", "即可兑换一次奖励。"};

    /** One name per group of three stages. */
    String[] exchangeNames = {"小镇赛区", "山谷赛区", "海滨赛区", "城市赛区"};

    /** More games: one text per /res/imgs/moregameN.png, and its download id. */
    String[] gameNames = {"精彩游戏一：休闲益智", "精彩游戏二：动作冒险", "精彩游戏三：体育竞技"};
    /**
     * One id per gameNames entry at the same index. Both arrays need the same length.
     */
    String[] gameResourceIds = {"1001", "1002", "1003"};

    // ---- Other texts ----

    /** Busy box; [1] also on the start screen. */
    String[] messageLines = {"请稍候", "正在载入..."};

    /** Restart prompt on the garage menu. */
    String[] restartConfirmLines = {"确定要重新开始游戏吗？", "所有进度将被清除。"};

    /** Help, shown as first + empty line + second. */
    String[] helpTextFirst = {
        "操作说明：", "4/6键：左右转向", "2键：氮气加速", "8键：减速",
        "5键：使用道具", "1/3键：切换道具", "0键：切换视角"
    };
    /**
     * Drawn after helpTextFirst and one empty line: 7 + 1 + 4 = 12 lines.
     */
    String[] helpTextSecond = {
        "游戏说明：", "赢得比赛开启新的关卡。", "收集皇冠可以获得奖励。", "集齐碎片开启拼图游戏。"
    };

    /** Race tips: [0..4] by tip index, [5..8] on race events, [9] at the start. */
    String[] raceTips = {
        "按5键使用道具。",
        "按1或3键切换道具。",
        "按0键切换视角。",
        "碰到油污会打滑。",
        "撞开道具箱可以得到道具。",
        "已经跑了很远，继续加油！",
        "氮气加速中，小心碰撞！",
        "得到道具了，按5键使用。",
        "按2键使用氮气加速。",
        "比赛开始！按4、6键左右转向。"
    };

    // ---- Resource names ----

    /** Images /res/imgs/NAME.png: [0..3] stage backgrounds, [4] ending, [5] main menu. */
    String[] imageNames = {"bg0", "bg1", "bg2", "bg3", "bg4", "bg5"};

    /** Sounds /res/sounds/NAME: menu music and race music. */
    String[] musicFiles = {"menu.mid"};
    /**
     * levelMusicIndex values must stay below 3. Stage index 3 plays race0.mid again.
     */
    String[] levelMusic = {"race0.mid", "race1.mid", "race2.mid"};

    // ---- Race: sprite size levels, track colours, mesh templates ----

    /** Car sprite size levels in pixels, largest first (6 bank items per car kind). */
    int[] carSpriteSizes = {96, 72, 56, 40, 28, 16};

    /** Scenery and item sprite size levels in pixels, largest first. */
    int[] scenerySpriteSizes = {96, 72, 56, 40, 28, 16};

    /** Per theme: road colours (alternating), left and right walls, ground and sky. */
    int[][] roadColors = {
        {0x707070, 0x606060}, {0xC8A060, 0xB89050}, {0x808890, 0x707880},
        {0x9090A0, 0x808090}, {0x404050, 0x303040}
    };
    /**
     * One entry per theme 0..4, indexed through trackVariant. Stage index 10 has theme 3, so its
     * left wall is 0x4060A0.
     */
    int[] leftWallColors = {0xA04030, 0x906030, 0xE0E0E0, 0x4060A0, 0xC0C020};
    /**
     * Indexed by theme, like leftWallColors.
     */
    int[] rightWallColors = {0xE0E0E0, 0xE0C080, 0x3060C0, 0xE0E0E0, 0x202020};
    int[] floorColor = {0x40A040, 0xD0B070, 0xE0D090, 0x508050, 0x202830};
    /**
     * Theme 4 is used only by stage index 11.
     */
    int[] skyColor = {0x80C0F0, 0xA0D0F0, 0x60B0F0, 0xA0B0C0, 0x101840};

    /**
     * Mesh templates: vertices in units of (halfWidth, height, halfDepth), y up from the ground;
     * faces list vertex indices; one 0xRRGGBB colour per face.
     */
    int[][] boxVertices = {
        {-1, 0, -1}, {1, 0, -1}, {1, 0, 1}, {-1, 0, 1},
        {-1, 1, -1}, {1, 1, -1}, {1, 1, 1}, {-1, 1, 1}
    };
    /**
     * The same array object as boxVertices, not a copy. Writing an element changes it under every
     * name.
     */
    int[][] boxVerticesB = boxVertices;
    /**
     * Same array object as boxVertices.
     */
    int[][] boxVerticesC = boxVertices;

    /** Box faces: front, back, left, right, top. */
    int[][] boxFaces = {{3, 2, 6, 7}, {1, 0, 4, 5}, {0, 3, 7, 4}, {2, 1, 5, 6}, {7, 6, 5, 4}};
    /**
     * Same array object as boxFaces.
     */
    int[][] boxFacesB = boxFaces;

    /**
     * One colour per boxFaces face, in its order: front, back, left, right, top.
     */
    int[] boxColorsA = {0xB05030, 0xB05030, 0x904020, 0x904020, 0x703010};
    /**
     * Five entries, matching the five faces of boxFaces.
     */
    int[] boxColorsB = {0x808080, 0x808080, 0x606060, 0x606060, 0xA0A0A0};

    /** Box colours per track theme. */
    int[][] boxColorsByTheme = {
        {0xD0C0A0, 0xD0C0A0, 0xB0A080, 0xB0A080, 0xA04030},
        {0xC09060, 0xC09060, 0xA07040, 0xA07040, 0x806030},
        {0xF0F0F0, 0xF0F0F0, 0xD0D0D0, 0xD0D0D0, 0x4060C0},
        {0x607080, 0x607080, 0x506070, 0x506070, 0x8090A0},
        {0x404060, 0x404060, 0x303050, 0x303050, 0xE0E040}
    };

    /** Standing panel. */
    int[][] panelVertices = {{-1, 0, 0}, {1, 0, 0}, {1, 1, 0}, {-1, 1, 0}};
    /**
     * Every z is 0, so halfDepth leaves the panel flat.
     */
    int[][] panelFaces = {{0, 1, 2, 3}};
    /**
     * One colour for the single face.
     */
    int[] panelColors = {0xF0F0F0};

    /** Billboard triangle (decorations, item boxes); billboard faces need 3 vertices. */
    int[][] billboardVertices = {{-1, 0, 0}, {1, 0, 0}, {0, 1, 0}};
    /**
     * With halfWidth 20 and height 40, the base runs from x -20 to 20 and the tip stands 40 up.
     */
    int[][] billboardFaces = {{0, 1, 2}};
    int[] billboardColors = {0xFFFFFF};

    /** Car billboard triangle, its colour, and the per-vertex offsets Racer re-applies. */
    int[][] carVertices = {{-1, 0, 0}, {1, 0, 0}, {0, 1, 0}};
    int[] carColors = {0xFFFFFF};
    /**
     * Same array object as carVertices, so the offsets equal the template vertices.
     */
    int[][] partOffsets = carVertices;

    /** Dropped hazard billboard: template, faces, colours. */
    int[][] hazardVertices = billboardVertices;
    /**
     * Shares the billboard arrays; a change to either changes both.
     */
    int[][] hazardFaces = billboardFaces;
    /**
     * Same array object as billboardColors.
     */
    int[] hazardColors = billboardColors;
}
