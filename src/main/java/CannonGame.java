/*
 * Runs a tile-map tower-defence game on a MIDP canvas. Each frame, onUpdate and paint switch on
 * the top-level state (logo, music prompt, menu, loading, game, help, tutorial loading, tutorial
 * dialog, volume), and inside the game state they switch again on subState. A wave runs in a fixed
 * order: cards are chosen in updateBuildPhase, the new tower is placed in updateTowerPlacement,
 * then spawnWave and startWave hand over to the battle loop of fireTowers, updateEnemies and
 * updateWave, which returns to building or ends the stage. Update and paint code share plain
 * fields, and frameCounter serves as the timer of whichever screen is active, so screens reset it
 * when they start and finish. Images are loaded a few per frame behind loading screens and dropped
 * again by resetGame, resetLevel and releaseMapSelectImages. Map unlocks, skill levels and money
 * go to a record store after each cleared stage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/* 按键说明：20 为确认键，21 为左软键，22 为右软键 */
public final class CannonGame extends GameLoopCanvas
{
	/**
	 * The Display that showCanvas makes this canvas current on.
	 */
	public Display display;

	/*-----------------------logo界面-----------------------*/
	public Image logoImage1 = null;//图片资源-logo图片1
	public Image logoImage2 = null;//图片资源-logo图片2
	public int splashTimer = 0;//大于0时显示第二张logo

	/*-----------------------菜单界面-----------------------*/
	public Image menuWordImage = null;//图片资源-菜单文字
	public Image arrowRightImage = null;//图片资源-右箭头图片
	public Image arrowLeftImage = null;//图片资源-左箭头图片
	public Image titleImage = null;//图片资源-标题图片
	public Image softImage = null;//图片资源-软键图片
	/**
	 * menuCursor wraps inside 0..menuItemCount-1. updateMenu maps the five positions to new game,
	 * continue, volume, help and exit.
	 */
	public int menuItemCount = 5;//菜单选项个数

	/*-----------------------界面状态-----------------------*/
	public byte state = 0;//主状态(0 logo，1 是否打开音乐，2 主菜单，3 载入，4 游戏，5 帮助，6 教学载入，7 教学弹框，8 音量)
	/**
	 * Static, so it keeps its value between runs inside one process. Game over, quit and the
	 * ending set it back to 0, which makes the next loading screen open on the story.
	 */
	public static byte subState = 0;//游戏中的子状态(0 剧情，1 地图选择，2 载入关卡，3 建塔，4 放塔，5 战斗，6 技能，7 暂停菜单，8 帮助，9 失败，10 过关，11 结局，12 组合规则，13 音量)

	/*-----------------------通用帧计数器-----------------------*/
	public static int frameCounter = 0;

	/*-----------------------接口通用按键变量-----------------------*/
	public int keyCode2;

	/*-----------------------组合规则界面的示例卡片-----------------------*/
	public Point elementSlots[] = new Point[9];

	/*-----------------------敌人-----------------------*/
	public int enemyCount = 20;//每波敌人数量
	/**
	 * updateWave ends the wave once killedCount plus leakCount equals this value. spawnWave sets
	 * it to 20, or to 1 for a boss wave, and a dying type-3 enemy adds 2 for the two enemies it
	 * releases.
	 */
	public int waveSize = 0;//当前波中需要消灭的敌人个数
	/**
	 * Slot i holds an enemy until updateEnemies releases it. The enemy then moves to
	 * activeEnemies[i] at the same index and this slot is nulled. Both arrays are sized once from
	 * the initial enemyCount of 20.
	 */
	public Enemy pendingEnemies[] = new Enemy[enemyCount];//尚未出现敌人集合
	/**
	 * Enemies on the map. A slot becomes null when its death animation reaches frame 5 or when the
	 * enemy reaches the stage exit, so null slots are normal in the middle of a wave.
	 */
	public Enemy activeEnemies[] = new Enemy[enemyCount];//正在出现敌人集合

	/*-----------------------图片资源-----------------------*/
	public static Image redBlockImage = null;//图片资源-红色块
	public static Image greenBlockImage = null; //图片资源-绿色块
	public Image wordFrameImage = null;//图片资源-文字框
	public Image wordFrameAltImage = null;//图片资源-教学文字框
	public Image pauseImage = null;//图片资源-暂停图片
	public Image loseImage = null;//图片资源-失败
	public Image winImage = null;//图片资源-胜利

	/*-----------------------下一个出场敌人的索引-----------------------*/
	public int spawnIndex = 0;

	/*-----------------------游戏地图-----------------------*/
	public static TileMap map = null;

	/*-----------------------子弹图片资源-----------------------*/
	public static Image earthBulletImage = null;//图片资源-土子弹
	public static Image fireBulletImage = null;//图片资源-火子弹
	public static Image thunderBulletImage = null;//图片资源-雷子弹
	public static Image waterBulletImage = null;//图片资源-水子弹

	/*-----------------------其它图片资源-----------------------*/
	public Image bottomFrameImage = null;//图片资源-底部框图片
	public Image replaceButtonImage = null;//图片资源-替换按钮图片
	public Image elementImage = null;// 图片资源-元素底色图片
	public Image numberStripImage = null;//图片资源-数字条图片
	public Image cursorImage = null;//图片资源-选卡光标图片
	public Image splashBackgroundImage = null;//地图选择背景图片
	public Image shopImage = null;//图片资源-商店图片
	public Image seaImage = null;//图片资源-海底
	public Image forestImage = null;//图片资源-丛林
	public Image desertImage = null;//图片资源-沙漠
	public Image mountainImage = null;//图片资源-山地
	public Image skyImage = null;//图片资源-天空
	public Image starIconImage = null;//图片资源-地图选择光标
	public Image pointerImage = null;//图片资源-手指图片

	/*-----------------------塔座图片资源-----------------------*/
	public static Image earthPedestalImage = null;//图片资源-地座
	public static Image firePedestalImage = null;//图片资源-火座
	public static Image thunderPedestalImage = null;//图片资源-雷座
	public static Image waterPedestalImage = null;//图片资源-水座
	public Image leftButtonImage = null;//图片资源-左箭头图片
	public Image rightButtonImage = null;//图片资源-右箭头图片
	public Image headerFrameImage = null;//图片资源-顶部信息框图片

	/*-----------------------塔相关-----------------------*/
	public Point handCards[] = new Point[5];//手牌卡片

	/**
	 * Example: hand numbers 0,0,2,2,4 count to [2,0,2,0,1]. That copy goes to savedNumberCounts,
	 * and the sorted form [2,2,1,0,0] is what getTowerType reads (two pairs).
	 */
	public int[] numberCounts = new int[5];//各编号卡片的数量，排序后为降序
	public int[] savedNumberCounts = new int[5];/* 排序前各编号卡片的数量 */
	public int[] attributeCounts = new int[4];//各属性卡片的数量，排序后为降序
	public int[] savedAttributeCounts = new int[4];//排序前各属性卡片的数量
	/**
	 * Values 0..4 are hand slots and 5 is the replace button. updateCardSelect wraps -1 to 5 and 6
	 * to 0.
	 */
	public int cardCursor = 0;//选卡光标，5为替换按钮
	public int buildPhase = 0;//建塔阶段 0：发牌 1：选卡 2：生成塔 3：等待确认
	/**
	 * Recomputed from the fourth skill on every card evaluation. Card selection ends only when
	 * replaceCount equals this limit.
	 */
	public int replaceLimit = 1;//每回合可以替换的次数
	public int replaceCount = 0;//本回合已经替换的次数
	public static int screenWidth = 0;//屏幕宽度
	public static int screenHeight = 0; //屏幕高度
	/**
	 * moveCursor, applyTowerBuffs, fireTowers and paintTowerBullets read
	 * towers[0..currentTowerIndex] without null checks, so every slot up to this index must hold a
	 * tower during battle. updateWave adds one after each wave, so each wave builds exactly one
	 * new tower.
	 */
	public static int currentTowerIndex = 0;//当前塔索引
	/**
	 * One slot per wave of a stage. resetLevel and a cleared stage empty all twenty slots.
	 */
	public Tower towers[] = new Tower[20]; //总共的塔的对象
	public int leakCount = 0; //漏到大门的敌人数量
	/**
	 * nextInt can return negative values, so callers fold the result with ((n % k) + k) % k.
	 * Example: n = -13, k = 6 gives -1 + 6 = 5.
	 */
	public Random random = null;	//随机值
	public int killedCount = 0;  //已经杀死的敌人数量
	public int waveIndex = 0; //当前波的索引
	public byte stageIndex = 0; //当前关卡的索引
	/**
	 * checkLeaks subtracts one for each enemy that reaches the exit cell. loadStage and game over
	 * restore it to maxLife.
	 */
	public int life = 20;//剩余耐久（0则失败）
	/**
	 * Counts hits that kill through type-2 towers. applyHit adds one life point when the counter
	 * reaches 10 and then clears it.
	 */
	public int healCounter = 0;//回复耐久用的计数
	/**
	 * updateBuildPhase recomputes this from the second skill's level: 20 at level 0, rising by 2
	 * per level to 30 at level 5.
	 */
	public int maxLife = 20; //最大耐久

	/*-----------------------效果数据-----------------------*/
	public static EffectData hitEffectData = null;//效果数据
	public static EffectData newHitEffectData = null;//效果数据
	public static EffectData deathEffectData = null;//效果数据（死亡效果）
	/**
	 * Replaced by createEnemies for each wave, so every enemy of a wave uses the same effect data.
	 */
	public static EffectData enemyEffectData = null;// 敌人动画效果数据
	public static EffectData waterShotEffectData = null;//水动画效果数据
	public static EffectData poisonEffectData = null;//毒效果数据

	/*-----------------------动画要用到的控制类-----------------------*/
	public static SpriteAnimator poisonPlayer = null;//毒动画对象
	/**
	 * Built in the constructor and drawn over enemies whose tinted flag is set by toggleTint.
	 */
	public Image tintImage = null;//减速和中毒时盖在敌人身上的半透明色
	public MusicPlayer sound = null;//声音类
	/**
	 * Also plays the time-stop effect: updateTimeStop restarts it with sequence 7 and
	 * paintTimeStop draws it at screen centre.
	 */
	public SpriteAnimator hitPlayer = null;//特效动画对象

	/*-----------------------字体-----------------------*/
	public Font largeFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/*------------------------游戏资料------------------------*/
	public String[] tipTexts = { "高级的炮台需要学习技能后才能建造",
			 "游戏时按左软键可以调出系统菜单",
			 "每个关卡结束后会自动保存游戏记录",
			 "可以通过反复打之前的关卡来赚取金钱",
			"在关卡中按“*”键可以快速调出炮台组成规则的说明界面",
			 "有疑问请多多查看帮助" };
	/* 载入时显示的技巧文字索引 */
	public int tipIndex = 0;
	/**
	 * The row index is the skill index in skillLevels. Column 0 is the title and column 1 is the
	 * start of the description, which paintSkillDetail completes from its per-level table.
	 */
	public String[][] upgradeTexts = { { "炮塔强化", "掌握后炮塔的攻击增加"},
			{ "防御强化", "掌握后最大耐久+" }, { "封印解除", "掌握后可以召唤" },
			{ "二次替换", "掌握后每回合可以替换2次" }, { "时间控制", "使用后全体怪物速度变为0" },
			{ "召唤精通", "有10%的几率召唤出更高一级的炮塔" }, };
	public String introText = "游戏介绍：\n"
			+ "大富翁世界中的神仙们受到死神的控制，向地球发动了攻击。为了彻底占领地球，他们需要破坏守护地球的五处封印。钱夫人，孙小美，忍太郎等六位富翁为了粉碎死神的野心。纷纷联合起来，展开了一场“封印保卫战”。\n\n游戏玩法：\n游戏每关有20回合，每回合出现20个敌人。玩家每回合开始时有一次建造炮台的机会，根据建造炮台时不同的元素组合决定能造的炮台的等级。炮台在建造后会自动攻击进入射程的敌人。玩家需要在敌人到达出口前消灭敌人，否则生命就会减少。减少到0时游戏就会失败。\n\n替换说明：\n按下替换按纽后，被选中的元素类型与编号会发生变化。\n\n炮台组合规则：\n忍太郎：有两个元素的编号相同，如两个编号为1的元素；\n孙小美：有两对元素的编号相同，如两个编号为1的元素+两个编号为2的元素；\n巴克力：有三个元素编号相同或者五个元素编号都不相同，如三个编号为1的元素或者编号分别为1，2，3，4，5的五个元素；\n阿土伯：有三个元素编号相同且剩下的另外两个元素的编号也相同，如3个编号为1的元素+两个编号为2的元素；\n钱夫人：有四个元素的编号相同，如四个编号为1的元素；\n沙龙巴：五个元素的类别都相同且编号都不同，如类别同为火，编号为1，2，3，4，5的五个元素；\n按“*”键可以快速查看组合规则.\n\n属性攻击效果：\n火：范围伤害，可以伤害到目标附近的敌人；\n水：减速伤害，可以降低目标的移动速度；\n雷：双倍伤害，有几率对目标造成2倍的伤害；\n地：缠绕伤害，有几率让目标停止移动；\n\n游戏操作：\n方向上，2键：选择框向上移动\n方向下，8键：选择框向下移动\n方向左，4键：选择框向左移动\n方向右，6键：选择框向右移动\n方向中，5键：选择/取消选择\n0键：显示/隐藏血条\n*键：炮台召唤组合列表\n#键：时间术使用\n右软键：调出系统菜单\n\n开发人员：\n程序：阿明\n美术：林青\n策划：周远\n\n开发商：星河软件\n发行商：云海游戏\n客服电话：0000000000\nEmail:support@publisher.example";
	/* 帮助文字按行拆分后的内容 */
	public Vector textLines = null;

	/* 教学弹框文字的索引 */
	public int tutorialLine = 0;
	/**
	 * paintIntroDialog shows two entries per page. When a page starts at 12, 52, 62, 80 or 100,
	 * updateIntroDialog starts the next demo step, so adding or removing entries changes which
	 * text comes before each demo.
	 */
	public String[] tutorialTexts = {
			"欢迎你选择本游戏。这",
			"是一款利用建造炮台来",
			"消灭敌人的游戏。每关",
			"有20波敌人，如果有敌",
			"人未被消灭，我方耐久",
			"值就会减少。防御住20",
			"波敌人的进攻并保持屏",
			"幕上方的耐久值大于0",
			"就能赢得游戏的胜利！",
			"下面将介绍炮台的建造", "规则。", "",
			"每波敌人进攻之前，你",
			"可以建造一个炮台。能",
			"建造出什么样的炮台取",
			"决于屏幕下方的5个元",
			"素。元素的颜色代表它",
			"的类别：红色代表火，",
			"黄色代表地，蓝色代表",
			"水，紫色代表雷。上面",
			"的数字代表他们的编号",
			"，分别是1-5。这5个",
			"元素不同的组合方式将",
			"决定炮台的类型。具体",
			"组合请按“*”键查看。",
			"造出的炮台具有和组成",
			"它的五个元素中所占数",
			"量最多的那种元素的属",
			"性。不同属性的炮台会",
			"有不同的特殊效果。火",
			"是范围伤害，水是减速",
			"，地是缠绕，雷是双倍",
			"伤害。灵活选择炮台的",
			"属性是过关的关键哦！",
			"另外，每次建造前你还",
			"有一个换元素的机会。",
			"通过2，4键移动光标，",
			"5键选择。被选择的元",
			"素会加亮显示。这时再",
			"选择替换。加亮显示的",
			"元素就会被更换掉，形",
			"成新的五个元素组合。",
			"但是注意，这样的机会",
			"每回合只有一次哦！当",
			"然，如果你一个元素也",
			"不想换，就直接选择替",
			"换好啦！你还可以通过",
			"2，4，6，8键来调整", "炮台建造的位置。炮",
			"台周围的圆圈代表它的", "射程。",
			"下面请看演示：",
			"炮台造好后，敌人就开",
			"始进攻了！我方的炮台",
			"也会自动攻击。看到屏",
			"幕上的小手指了没？通",
			"过2，4，6，8键可以",
			"移动它哦来滚动屏幕哦",
			"！当手指移动到我方的",
			"炮台上时，还会显示",
			"该炮台的详细信息！", "",
			"特别注意：虽然在敌",
			"人进攻的时候我们无法",
			"建造新的炮台，但是我",
			"们可以移动已有的炮台",
			"的位置来消灭跑出射程",
			"的敌人哦！具体方法是",
			"：用2，4，6，8键将",
			"手指移动到炮台上，按",
			"5键拿起炮台，再按2，",
			"4，6，8键选择新的位",
			"置，最后按5键放下炮",
			"台。要注意两点：一是",
			"炮台只能放到绿色背景",
			"的地块上，红色是放不",
			"下去的哦！二是炮台从",
			"拿起后到放下前是不会",
			"攻击的！请看演示：", "",
			"顶住最后一波敌人的进",
			"攻后，你就胜利了.",
			"游戏的基本介绍就到这",
			"里了。还有几个小贴士：",
			"1，高级的炮台需要学",
			"习技能后才能建造；",
			"2，游戏时按右软键可",
			"以调出系统菜单；",
			"3，每个关卡结束后会",
			"自动保存游戏记录；",
			"4，可以通过反复打之",
			"前的关卡来赚取金钱；",
			"5，在关卡中按“*”键",
			"可以快速调出炮台组成",
			"规则的说明界面；",
			"6，有疑问请多多查看",
			"帮助或者播打我们的咨", "询电话；",
			"最后，祝您游戏愉快！", "" };

	/* 音量 */
	public int volume = 100;

	/* 弹框是否在显示 */
	public boolean dialogActive = true;

	/* 教学演示中模拟的按键 */
	public int demoKey = 0;

	/* 示教剧情用到的计数器----计数器到某个值的时候做什么，就在那个值下，设置相应的界面变量 */
	public int studyTimer = 0;

	/* 教学阶段 */
	public byte tutorialStep = 0;

	/* 主菜单光标 */
	public int menuCursor = 0;

	/* 保存秘籍的按键 */
	public int[] cheatKeys = new int[5];

	/* 秘籍按键已输满，需要检查 */
	public boolean cheatInputFull = false;

	/*是否进入秘籍输入界面 */
	public boolean cheatEntryMode = false;

	/*是否已经激活秘籍 */
	public static boolean cheatActivated = false;

	/* 帮助文字滚动偏移量 */
	public int helpScroll = 0;

	/* 从暂停菜单或者组合规则界面回来的时候恢复原来的subState */
	public byte returnState = 0;

	/* 暂停菜单光标 */
	public int pauseCursor = 0;
	/**
	 * Set by moveCursor when the pointer's cell matches a tower, and replaced during a swap in
	 * handleTowerKey. While movingTower is true, handleTowerKey drives this tower.
	 */
	public Tower selectedTower = null;/*光标所指的塔*/
	public boolean towerHovered = false;/*光标是否指向塔*/
	public boolean movingTower = false;/*是否正在移动塔*/

	/* hp血条是否显示 */
	public boolean healthBarVisible = true;

	/* 时间停止是否使用过 */
	public boolean timeStopUsed = false;

	/* 时间停止持续计数器*/
	public int timeStopCounter = 0;

	/* 时间停止 */
	public static boolean timeStopped = false;

	/* 是否全部学完技能 */
	public boolean allSkillsLearned = false;

	/*技能表：当前等级，最高等级，各级所需金钱*/
	public int[][] skillLevels = {
			{ 0, 5, 300, 600, 1200, 2400, 4800 },
			{ 0, 5, 500, 1000, 2000, 4000, 8000 },
			{ 0, 3, 1000, 3000, 10000 },
			{ 0, 1, 15000 },
			{ 0, 1, 30000 },
			{ 0, 1, 50000 },
	};

	/* 技能选择光标 */
	public int skillCursor = 0;

	/* 金钱 */
	public int money = 0;

	/* 各地图是否开放（-1为未开放） */
	public byte[] stageUnlocks = { 0, -1, -1, -1, -1, 5, };

	/* 地图选择页面光标 */
	public int mapCursor = 0;

	/* 各关出口X格子坐标 */
	public int exitX[] = { 16, 11, 18, 18, 16 };

	/* 各关出口Y格子坐标 */
	public int exitY[] = { 14, 7, 15, 13, 0 };

	/* 光标在地图上的坐标 */
	public int cursorX = 0;
	/**
	 * cursorX and cursorY are map pixel coordinates on a 20×30 cell grid. The screen position adds
	 * map.offsetX and map.offsetY.
	 */
	public int cursorY = 0;

	/* 载入等待动画用点的个数 */
	public int loadingDots = 0;

	/* 组合规则帮助文字 */
	public String helpText = "游戏开始时，在屏幕底部有五张卡片。先按5键选择要替换的卡片，然后按替换。根据五张元素的组合会生成相应种类的炮台。\n\n炮台的生成规则为：\n\n1，有1对相同编号的卡片生成忍太郎，如：\n\n\n2，有2对相同编号的卡片生成孙小美，如：\n\n\n3，有3张相同编号的卡片或者编号和底色都同的卡片生成巴克力，如：\n\n\n4，有3张相同编号的卡片并且同时还有1对相同编号的卡片生成阿土伯(需升级)，如：\n\n\n5，有4张相同编号的卡片生成钱夫人(需升级)，如：\n\n\n6，有5张不同编号且底色相同的卡片生成沙龙巴斯(需升级)，如：\n\n\n炮台属性规则：\n\n卡片的底色表示属性，以最多的底色决定属性。\n\n红色代表火，蓝色代表水，绿色代表地，紫色代表雷\n\n\n按“*”号键返回";

	/**
	 * Built once when the rules screen opens, so paintRulesHelp does not rewrap the text every
	 * frame.
	 */
	public Vector helpLines = null; /* 组合规则文字按行拆分后的内容 */

	/**
	 * paintSkillDetail folds it to 0 or 1 each frame, which alternates the arrow gap between 5 and
	 * 6 pixels.
	 */
	public int blinkCounter = 0;//箭头闪烁计数
	/**
	 * First line drawn by drawWrappedText in paged mode. updateIntroDialog advances it by
	 * linesPerPage, and the step change resets it to 0.
	 */
	public int textScrollY = 0;//弹框文字的起始行
	/**
	 * Copied from the lineCount argument on every drawWrappedText call, so it holds the page size
	 * of the most recent caller.
	 */
	public int linesPerPage = 0;//弹框每次显示的行数
	/**
	 * Index of the first line drawn by drawTextList. scrollList moves it by whole pages of
	 * listPageSize.
	 */
	public int listScroll = 0; /* 列表滚动行数 */
	/**
	 * Set by drawTextList when the lines do not fit. scrollList ignores keys until it is true.
	 */
	public boolean listScrollable = false; /* 列表内容是否超出可视区域 */
	/**
	 * Lines per page, computed by drawTextList from the font height. The value is valid only after
	 * the list has been drawn once.
	 */
	public int listPageSize = 0;//列表页面大小

	/**
	 * Indexed by card attribute 0..3. Entry 4 is the text paintCardHint shows when the cursor is
	 * on the replace button.
	 */
	public String[] elementHints = { "地:可能让敌人停止前进", "火：范围伤害",
			"雷：一定几率双倍伤害", "水：让敌人减速", "更换选中的元素" };
	/**
	 * Set to screenWidth when a tower is created. paintMarquee moves it 5 px left per frame.
	 */
	public int marqueeOffset = 0; /* 生成提示滚动位置 */
	/**
	 * Top y of the scrolling story or ending text. Each sequence starts it at screenHeight, and
	 * updateIntroScroll or updateEnding raises it by 2 px per frame.
	 */
	public int storyOffset = 0; /* 剧情文字纵向位置 */

	/**
	 * Sets up shared runtime objects: random source, sound player, frame delay, the hit, water and
	 * poison effect data with their animators, and the tint image. Screen images load later, in
	 * the per-frame loaders.
	 */
	public CannonGame(Display display) {
		random = new Random();
		// Copies the canvas size from the base class into static fields that the layout code
		// reads.
		screenWidth = labelX;
		screenHeight = labelY;

		this.display = display;
		sound = new MusicPlayer();
		// An 80 ms frame delay gives 12.5 frames a second. Frame counts elsewhere convert with it:
		// the 200-frame time stop lasts about 16 s, and the 100-frame stage load about 8 s.
		GameLoopCanvas.frameDelayMs = 80L; /*帧之间延迟时间设置为80毫秒*/

		hitEffectData = new EffectData(1, "texiao.bin", (byte) 1);
		waterShotEffectData = new EffectData(1, "shuigongji.bin", (byte) 1);/*水攻击的效果数据*/
		hitPlayer = new SpriteAnimator(hitEffectData, true);

		poisonEffectData = new EffectData(1, "zhongdu.bin", (byte) 1);
		poisonPlayer = new SpriteAnimator(poisonEffectData, true);

		// 16×20 pixels of one ARGB colour. With processAlpha true, the 0x60 alpha byte keeps the
		// overlay partly see-through, so the enemy shows under it.
		int[] tint = new int[16 * 20];
		for (int i = 0; i < tint.length; i++) {
			tint[i] = 0x600080FF;
		}
		tintImage = Image.createRGBImage(tint, 16, 20, true);
	}


	/**
	 * Calls one update handler per top-level state. For the menu and tutorial dialog states it
	 * then calls setKeyState(0) after the handler has used keyCode2.
	 */
	public final void onUpdate() {
		switch (state) {
		case 0:
			loadLogoImages();
			break;
		case 1:
			updateMusicPrompt();
			break;
		case 2:
			updateMenu();
			setKeyState(0);
			break;
		case 3:
			loadStartImages();
			break;
		case 4:
			updateGame();
			break;
		case 5:
			updateHelp();
			break;
		case 6:
			loadTutorialAssets();
			break;
		case 7:
			updateIntroDialog();
			setKeyState(0);
			break;
		case 8:
			adjustMenuVolume();
			break;
		}
	}

	/* 按键响应音量增减（主菜单） */
	public final void adjustMenuVolume() {
		// Volume moves in steps of 10 inside 0..100, so 100 can fall to 0 in ten presses. The left
		// soft key (21) returns to the main menu, and the player volume is reapplied on every
		// frame, even without a key.
		if (keyCode2 == Canvas.RIGHT) {
			if (volume < 100) {
				volume += 10;
			}
		} else if (keyCode2 == Canvas.LEFT) {
			if (volume > 0) {
				volume -= 10;
			}
		} else if (keyCode2 == 21) {
			state = 2;
		}
		try {
			sound.setVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 按键响应音量增减（游戏中） */
	public final void adjustVolumeTick() {
		// Same steps as the menu version, but the left soft key returns to the pause menu
		// (subState 7), because this screen is reached from there.
		if (keyCode2 == Canvas.RIGHT) {
			if (volume < 100) {
				volume += 10;
			}
		} else if (keyCode2 == Canvas.LEFT) {
			if (volume > 0) {
				volume -= 10;
			}
		} else if (keyCode2 == 21) {
			subState = 7;
		}
		try {
			sound.setVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 游戏教学剧情，通过弹框演示 */
	public final void updateIntroDialog() {
		// While dialogActive is true, a scripted demo runs. Otherwise the player pages through the
		// text.
		if (dialogActive) {
			updateTutorialStep();
		} else {
			if (keyCode2 == 20 || keyCode2 == Canvas.KEY_NUM5) { // 未打开弹框时，按确认键翻到下一页文字
				// Confirm advances two lines because paintIntroDialog draws
				// tutorialTexts[tutorialLine] and [tutorialLine + 1]. tutorialLine must stay even
				// and below the last index.
				tutorialLine += 2;

				/* 翻到这些页时进入下一个教学阶段 */
				int showDialog[] = { 12, 52, 62, 80, 100 };
				for (int i = 0; i < 5; i++) {
					if (tutorialLine == showDialog[i]) {
						tutorialStep++;
						dialogActive = true;
						textScrollY = 0;
					}
				}
				// Also adds one page of wrapped-text offset. The step-change branch has just reset
				// it to 0, so a step change lands on linesPerPage rather than 0.
				textScrollY += linesPerPage;
			}
		}

		// The left soft key skips the tutorial at any point. It goes straight to the story loading
		// screen through the same reset that step 5 uses.
		if (keyCode2 == 21) {
			frameCounter = 0;
			state = 3;
			resetGame();
			tutorialLine = 0;
		}
	}

	/* 游戏教学剧情，通过弹框演示 */
	public final void updateTutorialStep() {
		// Each step is a script keyed on studyTimer frames. A step ends by clearing dialogActive
		// and studyTimer, which hands control back to the text pages until the next trigger page.
		switch (tutorialStep) {
		case 0:
			dialogActive = false;
			break;
		case 1: {
			// Step 1 shows the hand for 10 frames (about 0.8 s), then returns to the text.
			studyTimer++;
			if (studyTimer == 10) {
				dialogActive = false;
				studyTimer = 0;
			}
			break;
		}
		case 2: { // 示范怎么替换卡片并放置炮台
			// Step 2 acts out one card replacement and then a tower drop, one action every few
			// frames.
			studyTimer++;
			switch (studyTimer) {
			case 10:
				// Marks the card under cursor 0. At frame 30 the card under cursor 1 is marked the
				// same way, as if the player had toggled both with confirm.
				handCards[cardCursor].marked = true;
				break;
			case 20:
				cardCursor = 1;
				break;
			case 30:
				handCards[cardCursor].marked = true;
				break;
			case 40:
				cardCursor = 2;
				break;
			case 50:
				cardCursor = 3;
				break;
			case 60:
				cardCursor = 4;
				break;
			case 70:
				// Cursor 5 is the replace button, reached by stepping the cursor across the hand
				// one slot at a time.
				cardCursor = 5;
				break;
			case 80: {
				// Drops the two marked cards, as updateCardSelect does when the replace button is
				// confirmed.
				handCards[0] = null;
				handCards[1] = null;
				break;
			}
			case 100:
				// Replacement cards are fixed rather than dealt. sortCards needs all five slots
				// filled, so both are set before the sort.
				handCards[0] = new Point(1, 3);
				handCards[1] = new Point(0, 1);
				handCards = sortCards(handCards);
				// replaceCount equal to replaceLimit hides the card cursor and replace button
				// in paintCards, showing the replacement as used.
				replaceCount = 1;
				break;

			case 120: {
				replaceCount = 0;
				buildPhase = 0;
				// Snaps the visible top-left corner to the cell grid. Example: offsetX -45 gives
				// 45 / 20 * 20 = 40, so the tower starts in the first whole column on screen.
				int mapOffsetX = -map.offsetX / 20 * 20;
				int mapOffsetY = -map.offsetY / 30 * 30;
				// The tower is built directly in slot 0 with a fixed type and attribute.
				// currentTowerIndex stays 0, so the demo towers[0] is the only tower the paint and
				// fire loops visit.
				towers[0] = new Tower(mapOffsetX, mapOffsetY, 2, 1, 102);
				System.out.println("barbette is creat");
				break;
			}
			case 125:// 以下模拟移动炮台
				// Five moves, five frames apart, shift the tower 40 px right and 90 px down.
				// canBuild is false on the first move and true after it, which shows both range
				// colours.
				towers[0].canBuild = false;
				towers[0].posX += 20;
				break;
			case 130:
				towers[0].canBuild = true;
				towers[0].posX += 20;
				break;
			case 135:
				towers[0].canBuild = true;
				towers[0].posY += 30;
				break;
			case 140:
				towers[0].canBuild = true;
				towers[0].posY += 30;
				break;
			case 145:
				towers[0].canBuild = true;
				towers[0].posY += 30;
				break;
			case 150:// 放下塔的动画
				// State 1 is the drop animation. Frames 153, 156 and 159 step it three times
				// before the tower is set down.
				towers[0].buildAnim = new SpriteAnimator(hitEffectData, true);
				towers[0].buildAnim.restart(0, 0);
				towers[0].state = 1;
				break;
			case 153:
				towers[0].buildAnim.update();
				break;
			case 156:
				towers[0].buildAnim.update();
				break;
			case 159:
				towers[0].buildAnim.update();
				break;
			case 160: {// 塔放置完成
				towers[0].state = 2;
				// The cell index is row-major, so a tower at (40, 90) sits in cell 3 *
				// TileMap.cols + 2. moveCursor uses the same formula to find the tower under the
				// pointer.
				int cellX = towers[0].posX / 20;
				int cellY = towers[0].posY / 30;
				towers[0].cellIndex = cellY * TileMap.cols + cellX;
				// Moves the pointer onto the new tower, so the next step starts with the tower
				// hovered.
				cursorX = towers[0].posX;
				cursorY = towers[0].posY;
				break;
			}
			case 170:
				dialogActive = false;
				studyTimer = 0;
				break;

			}
			break;
		}
		case 3: { // 演示敌人进攻与滚动屏幕
			// Enemies, towers and the pointer simulate only on frames 11..119. Frame 10 creates
			// the enemies first, so nothing updates before they exist.
			studyTimer++;
			if (studyTimer > 10 && studyTimer < 120) {
				fireTowers();
				updateEnemies();
				moveCursor(demoKey);
			}

			switch (studyTimer) {
			case 10:
				// Five enemies replace the usual twenty. All loops that run to enemyCount then
				// stop at the five demo slots.
				enemyCount = 5;
				enemyEffectData = new EffectData(2, "putong.bin", (byte) 1);
				for (int i = 0; i < enemyCount; i++) {
					try {
						pendingEnemies[i] = new Enemy(30, 450, 0, 1, 500);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("creat enemy error");
					}
				}
				break;
			case 11:
				cursorX = towers[0].posX;
				cursorY = towers[0].posY;
				break;
			case 80:// 光标向上
				// Each UP press lasts one frame, with two idle frames between presses. Four
				// presses move the pointer up four cells and scroll the map once the pointer
				// leaves the middle third of the screen.
				demoKey = Canvas.UP;
				break;
			case 81:
				demoKey = 0;
				break;
			case 83:
				demoKey = Canvas.UP;
				break;
			case 84:
				demoKey = 0;
				break;
			case 86:
				demoKey = Canvas.UP;
				break;
			case 87:
				demoKey = 0;
				break;
			case 89:
				demoKey = Canvas.UP;
				break;
			case 90:
				demoKey = 0;
				break;
			case 120:
				dialogActive = false;
				studyTimer = 0;
				break;
			}
			break;
		}

		case 4: { // 演示移动炮台
			System.out.println("run_study_number = " + studyTimer);
			// The simulation check runs before the increment, so step 4 simulates on frames 0..94.
			if (studyTimer < 95) {
				fireTowers();
				updateEnemies();
				moveCursor(demoKey);
			}

			studyTimer++;

			switch (studyTimer) {

			// 光标下移后拿起炮台
			case 3:
				// Four DOWN presses walk the pointer down four cells. KEY_NUM5 at frame 13 then
				// goes through moveCursor's pick-up branch, which needs the pointer on the tower.
				demoKey = Canvas.DOWN;
				break;
			case 4:
				demoKey = 0;
				break;
			case 5:
				demoKey = Canvas.DOWN;
				break;
			case 6:
				demoKey = 0;
				break;
			case 8:
				demoKey = Canvas.DOWN;
				break;
			case 9:
				demoKey = 0;
				break;
			case 11:
				demoKey = Canvas.DOWN;
				break;
			case 12:
				demoKey = 0;
				break;
			case 13:
				demoKey = Canvas.KEY_NUM5;
				break;
			case 14:
				demoKey = 0;
				break;

			// 把炮台向上移动
			case 20:
				// While movingTower is true, the battle loop routes keys to handleTowerKey. The
				// script writes keyCode2 directly and calls it, giving eight UP moves and then a
				// drop at frame 53.
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 21:
				keyCode2 = 0;
				break;
			case 24:
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 25:
				keyCode2 = 0;
				break;
			case 28:
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 29:
				keyCode2 = 0;
				break;
			case 32:
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 33:
				keyCode2 = 0;
				break;
			case 36:
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 37:
				keyCode2 = 0;
				break;
			case 40:
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 41:
				keyCode2 = 0;
				break;
			case 44:
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 45:
				keyCode2 = 0;
				break;
			case 48:
				keyCode2 = Canvas.UP;
				handleTowerKey();
				break;
			case 49:
				keyCode2 = 0;
				break;
			case 53:// 放下炮台
				keyCode2 = Canvas.KEY_NUM5;
				handleTowerKey();
				break;

			case 59:
				// Forces the placed state six frames after the drop, so firing resumes even if the
				// drop animation has not set it.
				towers[0].state = 2;
				cursorX = towers[0].posX;
				cursorY = towers[0].posY;
				break;
			case 100:
				// Clears demo earnings before the real game and sets enemyCount to 60 before the
				// dialog returns.
				money = 0;
				enemyCount = 60;
				dialogActive = false;
				studyTimer = 0;
				break;
			}

			break;
		}
		case 5: {// 教学结束，进入剧情
			// Leaves the tutorial through the loading state with a full reset, the same path as
			// the skip key.
			frameCounter = 0;
			state = 3;
			resetGame();
			break;
		}
		}
	}

	/**
	 * Clears everything the tutorial created (map, cards, towers[0], enemies, card and battle
	 * images) before the real game loads. The tutorial uses only towers[0] and five enemy slots,
	 * so only those are cleared.
	 */
	public final void resetGame() {
		killedCount = 0;
		spawnIndex = 0;
		money = 0;
		cardCursor = 0;
		enemyCount = 20;

		map = null;
		wordFrameImage = null;
		wordFrameAltImage = null;

		for (int i = 0; i < handCards.length; ++i) {
			handCards[i] = null;
		}

		// Bullets are cleared before the tower reference is dropped.
		if (towers[0] != null) {
			towers[0].clearBullets();
			towers[0] = null;
		}
		movingTower = false;

		if (selectedTower != null) {
			selectedTower = null;
		}

		// The tutorial demo creates five enemies, so slots 0..4 cover every enemy it could leave
		// behind.
		for (int i = 0; i < 5; i++) {
			if (pendingEnemies[i] != null) {
				pendingEnemies[i] = null;
			}
		}

		for (int i = 0; i < 5; i++) {
			if (activeEnemies[i] != null) {
				activeEnemies[i] = null;
			}
		}

		numberStripImage = null;
		bottomFrameImage = null;
		replaceButtonImage = null;
		elementImage = null;
		cursorImage = null;

		redBlockImage = null;
		greenBlockImage = null;
		pointerImage = null;
		headerFrameImage = null;
		splashBackgroundImage = null;
		starIconImage = null;
		newHitEffectData = null;
		deathEffectData = null;

		earthBulletImage = null;
		fireBulletImage = null;
		thunderBulletImage = null;
		waterBulletImage = null;

		wordFrameImage = null;
		loseImage = null;
		winImage = null;
		earthPedestalImage = null;
		firePedestalImage = null;
		thunderPedestalImage = null;
		waterPedestalImage = null;
	}

	/* 分帧加载教学用的资源 */
	public final void loadTutorialAssets() {
		// Loads the tutorial's resources across frames 2..18 so the loading text keeps repainting.
		// At frame 20 it opens the dialog.
		frameCounter++;
		switch (frameCounter) {
		case 2:
			/*随机选取技巧文字*/
			tipIndex = ((random.nextInt() % 6) + 6) % 6;
			break;
		case 10:
			try {
				// The tutorial plays on the first stage's map files.
				Image image = Image.createImage("/1.png");
				InputStream stream = getClass()
						.getResourceAsStream("/1.bin");
				map = new TileMap(stream, image);
				stream.close();

				wordFrameImage = Image.createImage("/kuang_word.png");
				wordFrameAltImage = Image.createImage("/kuang_word.png");

				// A fixed opening hand of (number, attribute) pairs. Step 2 of the demo depends on
				// these cards and on replacing slots 0 and 1.
				handCards[0] = new Point(2, 1);
				handCards[1] = new Point(3, 3);
				handCards[2] = new Point(4, 1);
				handCards[3] = new Point(4, 2);
				handCards[4] = new Point(4, 0);
				numberStripImage = Image.createImage("/12345.png");
				bottomFrameImage = Image.createImage("/kuang_xia.png");
				replaceButtonImage = Image.createImage("/muse.png");
				elementImage = Image.createImage("/yuansu.png");
				cursorImage = Image.createImage("/shouxing.png");
				redBlockImage = Image.createImage("/kuai_hong.png");
				greenBlockImage = Image.createImage("/kuai_lv.png");
				pointerImage = Image.createImage("/point.png");
				headerFrameImage = Image.createImage("/kuang_xinyang.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 12:
			try {
				starIconImage = Image.createImage("/shouxing.png");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Creat splash Image ERROR");
			}
			newHitEffectData = new EffectData(1, "xintexiao.bin", (byte) 1);
			deathEffectData = new EffectData(1, "siwang.bin", (byte) 1);
			break;
		case 14:
			try {
				earthBulletImage = Image.createImage("/di.png");
				fireBulletImage = Image.createImage("/huo.png");
				thunderBulletImage = Image.createImage("/lei.png");
				waterBulletImage = Image.createImage("/shuizidan.png");
			} catch (Exception e) {
				System.out.println("creat bulletImage error");
			}
			break;
		case 18:
			try {
				/*地 火 雷 水 塔座*/
				earthPedestalImage = Image.createImage("/dizuoDI.png");
				firePedestalImage = Image.createImage("/dizuoHUO.png");
				thunderPedestalImage = Image.createImage("/dizuoLEI.png");
				waterPedestalImage = Image.createImage("/dizuoSHUI.png");
				loseImage = Image.createImage("/lose.png");
				winImage = Image.createImage("/win.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 20:
			// Shows the map's bottom edge first. Example: a 480 px map on a 208 px screen gives
			// offsetY = 208 - 480 = -272.
			state = 7;
			/* 地图从左下角开始显示 */
			map.offsetX = 0;
			map.offsetY = labelY - map.mapHeight;
			break;
		}
	}

	/**
	 * Help from the main menu. Up and down keys page textLines through scrollList, and the left
	 * soft key returns to the menu.
	 */
	public final void updateHelp() {
		// scroll help text
		scrollList(keyCode2, textLines.size());

		// back to menu
		if (keyCode2 == 21) {
			state = 2;
			setKeyState(0);
		}
		switch (keyCode2) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (helpScroll <= -20) {
				helpScroll += 20;
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			if (helpScroll > -300) {
				helpScroll -= 20;
			}
			break;
		}
	}

	/**
	 * Frame 1 loads both logos, frame 10 switches to the second through splashTimer, and frame 20
	 * frees them, loads the menu images and opens the music prompt. At 80 ms per frame each logo
	 * shows for about 0.8 s.
	 */
	public final void loadLogoImages() {
		frameCounter++;
		if (frameCounter == 1) {
			try {
				logoImage1 = Image.createImage("/logo1.png");
				logoImage2 = Image.createImage("/logo2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (frameCounter == 10) {
			splashTimer++;
		}

		if (frameCounter == 20) {
			state = 1;
			frameCounter = 0;
			logoImage1 = null;
			logoImage2 = null;
			try {
				menuWordImage = Image.createImage("/menuWord.png");
				arrowRightImage = Image.createImage("/jiantouyou.png");
				arrowLeftImage = Image.createImage("/jiantouzuo.png");
				titleImage = Image.createImage("/title.png");
				softImage = Image.createImage("/soft.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both answers start the looping music track. The right soft key (22) plays it at the current
	 * volume. The left soft key (21) mutes the player and sets volume to 0, so the volume screen
	 * can still make the music audible later.
	 */
	public final void updateMusicPrompt() {
		if (keyCode2 == 22) { // 播放音乐
			state = 2;
			sound.play("/1.mid", true); // 播放音乐时循环
			playMusic();
		} else if (keyCode2 == 21) { // 不播放音乐
			state = 2;
			stopMusic();
			sound.play("/1.mid", true);
			stopMusic();
			volume = 0;
		}
		setKeyState(0);
	}

	/**
	 * Reapplies the stored volume. showNotify calls it when the canvas comes back into view.
	 */
	public final void playMusic() {
		try {
			sound.setVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mutes the player without changing the stored volume, so playMusic can restore it.
	 */
	public final void stopMusic() {
		try {
			sound.setVolume(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left and right move the cursor with wrap-around, and up and down do nothing. Confirm, the
	 * right soft key or 5 starts the selected entry.
	 */
	public final void updateMenu() {
		switch (keyCode2) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			break;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			menuCursor--;
			if (menuCursor == -1) {
				menuCursor = menuItemCount - 1;
			}
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			menuCursor++;
			if (menuCursor == menuItemCount) {
				menuCursor = 0;
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			break;
		case 20:
		case 22:
		case Canvas.KEY_NUM5:
			// The next screen uses frameCounter as its own frame timer, so it starts from 0.
			frameCounter = 0;
			switch (menuCursor) {
			case 0:// 新游戏，进入教学
				// A new game wipes unlocks, skills and money before the tutorial loads.
				resetSkills();
				dialogActive = true;
				textScrollY = 0;
				tutorialLine = 0;
				studyTimer = 0;
				tutorialStep = 0;
				frameCounter = 0;
				state = 6;
				break;
			case 1:// 继续游戏
				// Continue restores the saved unlocks, skills and money. It then loads through
				// state 3 straight into map selection, skipping the story.
				loadProgress();
				state = 3;
				subState = 1;
				break;
			case 2:
				state = 8;
				break;
			case 3:
				state = 5;
				// Help text is wrapped once when the screen opens. The width leaves a 5 px margin
				// on each side.
				textLines = wrapText(introText, smallFont, screenWidth - 10, "");
				listScroll = 0;
				break;
			case 4:
				sound.release();
				stopLoop();
				break;
			}
			break;
		}
	}

	/**
	 * The shared loading screen before the game state. Frames 1..3 load the pointer, pause,
	 * map-select and shop images, and frame 20 enters state 4. subState is left as the caller set
	 * it: 0 plays the story and 1 opens map selection.
	 */
	public final void loadStartImages() {
		frameCounter++;
		// 通过frame依次加载图片
		if (frameCounter == 1) {
			/*随机选取技巧文字*/
			tipIndex = ((random.nextInt() % 6) + 6) % 6;

			try {
				pointerImage = Image.createImage("/point.png");
				pauseImage = Image.createImage("/pause.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (frameCounter == 2) {
			try {
				shopImage = null;
				splashBackgroundImage = Image.createImage("/splash_background.png");
				shopImage = Image.createImage("/shangdian.png");
				forestImage = Image.createImage("/shenglin.png");
				desertImage = Image.createImage("/shamo.png");
				mountainImage = Image.createImage("/shandi.png");
				skyImage = Image.createImage("/tiankong11.png");
				seaImage = Image.createImage("/haidi.png");
				starIconImage = Image.createImage("/shouxing.png");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Creat splash Image ERROR");
			}
		}
		if (frameCounter == 3) {
			try {
				leftButtonImage = Image.createImage("/jiantouzuo.png");
				rightButtonImage = Image.createImage("/jiantouyou.png");
				headerFrameImage = Image.createImage("/kuang_xinyang.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// storyOffset starts at the bottom edge so the story text scrolls in from below.
		if (frameCounter == 20) {
			state = 4;
			storyOffset = screenHeight;
			frameCounter = 0;
		}
	}

	/**
	 * Calls one handler per game subState. Screens with menus call setKeyState(0) after their
	 * handler has used the key.
	 */
	public final void updateGame() {
		switch (subState) {
		case 0:
			updateIntroScroll();
			break;
		case 1:
			checkPauseKey();
			updateMapSelect();
			setKeyState(0);
			break;
		case 2:
			loadStage();
			setKeyState(0);
			break;
		case 3:
			checkPauseKey();

			// The star key opens the rules screen and stores 3 in returnState, so star on that
			// screen returns here.
			if (keyCode2 == Canvas.KEY_STAR) { // 调出组合规则
				returnState = 3;
				subState = 12;

				helpLines = wrapText(helpText, mediumFont, screenWidth - 10,
						"");

				// Nine example cards as (number, attribute). Each paint*Example method picks five
				// of them to build its combination.
				elementSlots[0] = new Point(0, 0);
				elementSlots[1] = new Point(1, 0);
				elementSlots[2] = new Point(2, 0);
				elementSlots[3] = new Point(3, 0);
				elementSlots[4] = new Point(4, 0);
				elementSlots[5] = new Point(1, 1);
				elementSlots[6] = new Point(2, 3);
				elementSlots[7] = new Point(2, 2);
				elementSlots[8] = new Point(2, 1);

				listScroll = 0;
			}

			// Still runs on the frame the rules open. KEY_STAR matches no key in card selection,
			// so the hand is unchanged.
			updateBuildPhase();
			setKeyState(0);
			break;
		case 4:
			checkPauseKey();
			// Placement always works on the newest tower slot.
			updateTowerPlacement(towers[currentTowerIndex]);
			break;
		case 5:
			// Battle order: cheat input, rules key, pause key, time stop, firing, enemy movement,
			// pointer or carried tower, then the wave-end check. updateWave runs last so kills
			// from this frame count.
			updateCheatInput();

			if (keyCode2 == Canvas.KEY_STAR) { // 调出组合规则
				setKeyState(0);
				returnState = 5;
				subState = 12;

				helpLines = wrapText(helpText, mediumFont, screenWidth - 10,
						"");

				elementSlots[0] = new Point(0, 0);
				elementSlots[1] = new Point(1, 0);
				elementSlots[2] = new Point(2, 0);
				elementSlots[3] = new Point(3, 0);
				elementSlots[4] = new Point(4, 0);
				elementSlots[5] = new Point(1, 1);
				elementSlots[6] = new Point(2, 3);
				elementSlots[7] = new Point(2, 2);
				elementSlots[8] = new Point(2, 1);

				listScroll = 0;
			}
			checkPauseKey();
			updateTimeStop();
			fireTowers();
			updateEnemies();
			if (movingTower) {
				handleTowerKey();
			} else {
				moveCursor(keyCode2);
			}
			updateWave();
			break;
		case 6:
			updateSkillSelect();
			setKeyState(0);
			break;
		case 7:
			updatePauseMenu();
			break;
		case 8:
			updateInGameHelp();
			break;
		case 9:
			updateGameOver();
			break;
		case 10:
			try {
				updateStageClear();
			} catch (Exception e) {
				System.out.println("---");
				e.printStackTrace();
			}
			break;
		case 11:
			updateEnding();
			break;
		case 12:
			updateRulesHelp();
			break;
		case 13:
			adjustVolumeTick();
			break;
		}
	}

	/***************************** 以下是秘籍支撑 *****************************/
	public final void updateCheatInput() {
		// Key 7 toggles cheat entry on or off and empties the five-key buffer in both directions.
		if (keyCode2 == Canvas.KEY_NUM7) {
			setKeyState(0);
			cheatInputFull = false;
			cheatEntryMode = !cheatEntryMode;
			for (int i = 0; i < cheatKeys.length; i++) {
				cheatKeys[i] = 0;
			}
		}

		if (cheatEntryMode) {
			recordCheatKey();
		}

		// Checks the code once the buffer is full, then always clears it, so a wrong sequence
		// needs five fresh keys.
		if (cheatInputFull) {
			checkCheatCode();
			cheatInputFull = false;
			for (int i = 0; i < cheatKeys.length; i++) {
				cheatKeys[i] = 0;
			}
		}
	}

	/**
	 * On a match, it sets hp to 1 on every enemy currently in either array. Enemies created in
	 * later waves are not affected, and loadStage and resetSkills clear cheatActivated.
	 */
	public final void checkCheatCode() {
		if (cheatKeys[0] == Canvas.KEY_NUM1 && cheatKeys[1] == Canvas.KEY_NUM3
				&& cheatKeys[2] == Canvas.KEY_NUM1
				&& cheatKeys[3] == Canvas.KEY_NUM3
				&& cheatKeys[4] == Canvas.KEY_NUM1) {
			cheatActivated = true;

			for (int i = 0; i < activeEnemies.length; i++) {
				if (pendingEnemies[i] != null) {
					pendingEnemies[i].hp = 1;
				}

				if (activeEnemies[i] != null) {
					activeEnemies[i].hp = 1;
				}
			}
		}
	}

	public final void recordCheatKey() {
		// Only keys 1 and 3 are recorded. Each goes into the first empty slot of the buffer.
		if (keyCode2 == Canvas.KEY_NUM1 || keyCode2 == Canvas.KEY_NUM3) {
			setKeyState(0);
			for (int i = 0; i < cheatKeys.length; i++) {
				if (cheatKeys[i] == 0) {
					cheatKeys[i] = keyCode2;
					// The fifth key fills the buffer, so the code is checked at once.
					cheatInputFull = i == cheatKeys.length - 1;
					break;
				}
				cheatInputFull = true;
			}
		}
	}
	/***************************** 以上是秘籍支撑 *****************************/

	public final void updateRulesHelp() {
		// Star returns to the subState saved in returnState (3 or 5) and drops the example cards,
		// which paint*Example skips while they are null.
		scrollList(keyCode2, helpLines.size());
		if (keyCode2 == Canvas.KEY_STAR) {
			subState = returnState;
			for (int i = 0; i < elementSlots.length; i++) {
				if (elementSlots[i] != null) {
					elementSlots[i] = null;
				}
			}
			setKeyState(0);
		}
	}

	/**
	 * Leaves the ending on the left soft key, or once the text has scrolled a full screen height
	 * above the top. Example: with a 208 px screen that takes (208 + 208) / 2 = 208 frames.
	 */
	public final void updateEnding() {
		if (keyCode2 == 21) {
			state = 2;
			subState = 0;
			frameCounter = 0;
			resetLevel();
		}
		storyOffset -= 2;
		if (storyOffset <= -screenHeight) {
			state = 2;
			subState = 0;
			frameCounter = 0;
			resetLevel();
		}
	}

	/**
	 * Shows the win image for 20 frames. After the last stage stageIndex is 5, which leads to the
	 * ending. Otherwise play returns through loading state 3, which reloads the map-select images
	 * that startWave released.
	 */
	public final void updateStageClear() {
		frameCounter++;
		if (frameCounter == 20) {
			if (stageIndex == 5) {
				frameCounter = 0;
				subState = 11;
				sound.play("/1.mid", true);
				storyOffset = screenHeight;
				resetLevel();
				return;
			}

			state = 3;
			subState = 1;
			sound.play("/1.mid", true);
			frameCounter = 0;
			resetLevel();
		}
	}

	/**
	 * Shows the lose image for 20 frames, then returns to the menu. Life is restored and money is
	 * set to 0; the record from the last cleared stage is untouched.
	 */
	public final void updateGameOver() {
		frameCounter++;
		if (frameCounter == 20) {
			state = 2;

			sound.play("/1.mid", true);

			life = maxLife;

			subState = 0;
			frameCounter = 0;
			money = 0;
			resetLevel();
		}
	}

	/**
	 * Help opened from the pause menu. It works like updateHelp, but the left soft key returns to
	 * the pause menu.
	 */
	public final void updateInGameHelp() {
		scrollList(keyCode2, textLines.size());

		// back to pause menu
		if (keyCode2 == 21) {
			subState = 7;
			setKeyState(0);
		}
		switch (keyCode2) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (helpScroll <= -20) {
				helpScroll += 20;
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			if (helpScroll > -300) {
				helpScroll -= 20;
			}
			break;
		}
	}

	/* 右软键调出暂停菜单 */
	public final void checkPauseKey() {
		// The right soft key (22) stores the current subState in returnState, so continue can
		// return to it and paintPausedBackground can redraw it behind the menu.
		if (keyCode2 == 22) {
			returnState = subState;
			subState = 7;
			pauseCursor = 0;
			setKeyState(0);
		}
	}

	/**
	 * The cursor runs 0..3 without wrap: continue, help, volume, quit.
	 */
	public final void updatePauseMenu() {
		switch (keyCode2) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (pauseCursor > 0) {
				pauseCursor--;
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			if (pauseCursor < 3) {
				pauseCursor++;
			}
			break;
		case 20:
		case 22:
		case Canvas.KEY_NUM5:

			switch (pauseCursor) {
			case 0: // continue
				subState = returnState;
				break;
			case 1: // help
				subState = 8;
				textLines = wrapText(introText, smallFont, screenWidth - 10,
						"");
				listScroll = 0;
				break;
			case 2: // volume
				subState = 13;
				break;
			case 3:// quit
				// Quit sets money in memory to 0 and resets the level. The saved record still
				// holds the values from the last cleared stage.
				state = 2;
				subState = 0;
				setKeyState(0);
				try {
					/* 强制退出游戏，而不保存本关进度 */
					money = 0;
					resetLevel();
				} catch (Exception e) {
					System.out.println("----");
				}
				break;
			}
			break;
		}
		setKeyState(0);
	}

	/**
	 * Clears one stage's runtime state: map, enemies, towers, hand and counters. Money, skills and
	 * unlocks stay. Bullets are cleared while the towers are still reachable, before their slots
	 * are nulled.
	 */
	public final void resetLevel() {
		if (map != null) {
			map = null;
		}

		// Runs to the current enemyCount, which is the size of the last wave spawned.
		for (int i = 0; i < enemyCount; i++) {
			if (activeEnemies[i] != null) {
				activeEnemies[i] = null;
			}

			if (pendingEnemies[i] != null) {
				pendingEnemies[i] = null;
			}
		}

		for (int i = 0; i < towers.length; i++) {
			if (towers[i] != null) {
				towers[i].clearBullets();
			}
		}

		for (int i = 0; i < towers.length; i++) {
			if (towers[i] != null) {
				towers[i] = null;
			}
		}

		for (int i = 0; i < handCards.length; ++i) {
			if (handCards[i] != null) {
				handCards[i].marked = false;
				cardCursor = 0;
				handCards[i] = null;
			}
		}

		buildPhase = 0;
		waveIndex = 0;
		frameCounter = 0;
		killedCount = 0;
		leakCount = 0;
		currentTowerIndex = 0;
		spawnIndex = 0;
	}

	/**
	 * Story text before map selection. It ends on the left soft key or once the text has scrolled
	 * a screen height above the top.
	 */
	public final void updateIntroScroll() {

		if (keyCode2 == 21) {
			subState = 1;
		}

		storyOffset -= 2;
		if (storyOffset <= -screenHeight) {
			subState = 1;
		}
	}

	/**
	 * Moves the map pointer one cell per key and scrolls the map when the pointer leaves the
	 * middle third of the screen. Confirm picks up the hovered tower. direction is separate from
	 * keyCode2 so the tutorial can feed demoKey.
	 */
	public final void moveCursor(int direction) {
		// 按0键隐藏/显示血条
		if (keyCode2 == Canvas.KEY_NUM0) {
			healthBarVisible = !healthBarVisible;
			setKeyState(0);
		}
		/**光标指向塔的设定*/
		int cellX = cursorX / 20;
		// Example: a pointer at (60, 90) is in column 3, row 3, cell 3 * TileMap.cols + 3.
		int cellY = cursorY / 30;
		int cellIndex = cellY * TileMap.cols + cellX;
		// Every slot up to currentTowerIndex must hold a tower. The loop stops at the first tower
		// on the pointer's cell and clears towerHovered after each tower that does not match.
		for (int i = 0; i < currentTowerIndex + 1; i++) {
			if (towers[i].cellIndex == cellIndex) {
				towerHovered = true;
				selectedTower = towers[i];
				break;
			}
			towerHovered = false;
		}
		switch (direction) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (cursorY > 30)
				cursorY -= 30;
			// Scrolls when the pointer's screen y falls into the top third, then returns. The
			// pointer moves one cell and the map shifts under it.
			if (cursorY + map.offsetY < screenHeight / 3) {
				map.scrollByKey(direction);
				return;
			}
			break;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			if (cursorX > 0)
				cursorX -= 20;
			if (cursorX + map.offsetX < screenWidth / 3) {
				map.scrollByKey(direction);
				return;
			}
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			if (cursorX < map.mapWidth - 20)
				cursorX += 20;
			if (cursorX + map.offsetX > screenWidth * 2 / 3) {
				map.scrollByKey(direction);
				return;
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			if (cursorY < map.mapHeight - 30)
				cursorY += 30;
			if (cursorY + map.offsetY > screenHeight * 2 / 3) {
				map.scrollByKey(direction);
				return;
			}
			break;
		case 20:
		case Canvas.KEY_NUM5:
			/*按确认键拿起光标所指的塔*/
			if (towerHovered) {
				// Picking up clears the tower's bullets and sets state 0. From the next frame the
				// battle loop sends keys to handleTowerKey instead of moveCursor.
				movingTower = true;
				towerHovered = false;
				selectedTower.clearBullets();
				selectedTower.state = 0;
				// 原来的位置重新标记为可放置
				if (selectedTower.type == 6) {
					TileMap.blockMap[cellIndex] = 16;
					TileMap.blockMap[cellIndex + 1] = 16;
				} else {
					TileMap.blockMap[cellIndex] = 16;
				}
			}
			setKeyState(0);
			break;
		}
	}

	/* 按#键使用时间停止 */
	public final void updateTimeStop() {
		// Needs the fifth skill learned. It can be used once per stage, because timeStopUsed is
		// cleared only when a stage is cleared.
		if (keyCode2 == Canvas.KEY_POUND && skillLevels[4][0] == 1 && !timeStopUsed) {
			hitPlayer.restart(7, -1);
			timeStopUsed = true;
			timeStopped = true;
		}
		// Enemy speeds are forced to 0 on every one of the 200 frames (about 16 s), which also
		// overrides slows and entangles that would otherwise reset speed.
		if (timeStopped && timeStopCounter < 200) {
			for (int i = 0; i < enemyCount; i++) {
				if (activeEnemies[i] != null) {
					activeEnemies[i].speed = 0;
				}
			}
			hitPlayer.update();
			timeStopCounter++;
			return;
		}
		// Restores each enemy's base speed once. From the next frame updateEnemyStatus sets speed
		// again from its own effect state.
		if (timeStopped && timeStopCounter >= 200) {
			for (int i = 0; i < enemyCount; i++) {
				if (activeEnemies[i] != null) {
					activeEnemies[i].speed = activeEnemies[i].baseSpeed;
				}
			}
			timeStopped = false;
			timeStopCounter = 0;
		}
	}

	/* 技能光标移到下一个未学满的技能 */
	public final void nextSkill() {
		// Within the shop, -1 marks a maxed skill. If all six are maxed, it sets allSkillsLearned.
		// Otherwise the caller has already moved the cursor forward; this wraps 6 to 0 and skips
		// ahead to the first skill not at -1, and the search ends because at least one such skill
		// exists.
		if (skillLevels[0][0] == -1 && skillLevels[1][0] == -1 && skillLevels[2][0] == -1
				&& skillLevels[3][0] == -1 && skillLevels[4][0] == -1 && skillLevels[5][0] == -1) {
			allSkillsLearned = true;
			return;
		}
		if (skillCursor == 6) {
			skillCursor = 0;
		}
		if (skillLevels[skillCursor][0] == -1) {
			int i = skillCursor;
			while (true) {
				if (i == 6) {
					i = 0;
				}
				if (skillLevels[i][0] != -1) {
					skillCursor = i;
					if (skillCursor == 6) {
						skillCursor = 0;
					}
					return;
				}
				i++;
			}
		}
	}

	/* 技能光标移到上一个未学满的技能 */
	public final void prevSkill() {
		// The mirror of nextSkill: -1 wraps to 5, and the search walks backwards over maxed
		// skills.
		if (skillLevels[0][0] == -1 && skillLevels[1][0] == -1 && skillLevels[2][0] == -1
				&& skillLevels[3][0] == -1 && skillLevels[4][0] == -1 && skillLevels[5][0] == -1) {
			allSkillsLearned = true;
			return;
		}
		if (skillCursor == -1) {
			skillCursor = 5;
		}
		if (skillLevels[skillCursor][0] == -1) {
			int i = skillCursor;
			while (true) {
				if (i == -1) {
					i = 5;
				}
				if (skillLevels[i][0] != -1) {
					skillCursor = i;
					if (skillCursor == -1) {
						skillCursor = 5;
					}
					return;
				}
				i--;
			}
		}
	}

	/**
	 * Left and right cycle through skills that are not maxed. The left soft key leaves the shop,
	 * and the right soft key (22) buys the next level of the selected skill.
	 */
	public final void updateSkillSelect() {
		switch (keyCode2) {
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			skillCursor--;
			prevSkill();
			return;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			skillCursor++;
			nextSkill();
			return;
		case 21:
			// Leaving the shop turns every -1 back into the skill's top level, so the rest of the
			// game reads real levels.
			subState = 1;
			// 学满的技能恢复为最高等级
			for (int i = 0; i < 6; i++) {
				if (skillLevels[i][0] == -1) {
					skillLevels[i][0] = skillLevels[i][1];
				}
			}
			break;
		case 22:
			if (allSkillsLearned) {
				return;
			}
			// The price of the next level is at index level + 2. Example: the first skill at level
			// 1 costs skillLevels[0][3] = 600.
			if (money >= skillLevels[skillCursor][skillLevels[skillCursor][0] + 2]) {
				if (skillLevels[skillCursor][0] < skillLevels[skillCursor][1]) {
					money -= skillLevels[skillCursor][skillLevels[skillCursor][0] + 2];
					skillLevels[skillCursor][0]++;
				}
				// When a purchase reaches the top level, the skill is marked -1 and the cursor
				// moves to the next skill that is not maxed.
				if (skillLevels[skillCursor][0] == skillLevels[skillCursor][1]) {
					skillLevels[skillCursor][0] = -1;
					skillCursor++;
					nextSkill();
					return;
				}
			}
			break;
		}
	}

	/**
	 * New-game reset: only the first map and the shop slot (5) are open, all skills return to 0,
	 * money to 0 and the map cursor to the first map.
	 */
	public final void resetSkills() {
		mapCursor = 0;
		cheatActivated = false;
		stageUnlocks[0] = 0;
		stageUnlocks[1] = -1;
		stageUnlocks[2] = -1;
		stageUnlocks[3] = -1;
		stageUnlocks[4] = -1;
		stageUnlocks[5] = 5;
		for (int i = 0; i < 6; i++) {
			skillLevels[i][0] = 0;
		}
		money = 0;
	}

	/**
	 * Up or left moves to the nearest open map below the cursor, and from the first map it wraps
	 * to the shop. Right or down moves to the next map if it is open and otherwise jumps to the
	 * shop, and from the shop it wraps to the first map.
	 */
	public final void updateMapSelect() {
		switch (keyCode2) {
		case Canvas.UP:
		case Canvas.LEFT:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM4:
			if (mapCursor == 0) {
				mapCursor = 5;
				return;
			}
			if (mapCursor > 0) {
				for (int i = mapCursor - 1; i >= 0; i--) {
					if (stageUnlocks[i] != -1) {
						mapCursor = i;
						break;
					}
				}
				return;
			}
			break;
		case Canvas.RIGHT:
		case Canvas.DOWN:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM8:
			if (mapCursor == 5) {
				mapCursor = 0;
				return;
			}
			if (mapCursor < 5 && stageUnlocks[mapCursor + 1] != -1) {
				mapCursor++;
				return;
			}
			if (mapCursor < 5 && stageUnlocks[mapCursor + 1] == -1) {
				mapCursor = 5;
				return;
			}
			break;
		case 20:
		case Canvas.KEY_NUM5:
			// Entering the shop marks maxed skills as -1. nextSkill then prevSkill move the cursor
			// off a maxed skill.
			if (mapCursor == 5) {// 进入商店，学满的技能标记为-1
				for (int i = 0; i < 6; i++) {
					if (skillLevels[i][0] == skillLevels[i][1]) {
						skillLevels[i][0] = -1;
					}
				}
				subState = 6;
				nextSkill();
				prevSkill();
				return;
			}
			// An open map's entry holds its own stage index, because updateWave writes
			// stageUnlocks[i] = i when it opens map i, so the entry can be used as stageIndex
			// directly.
			stageIndex = stageUnlocks[mapCursor];
			subState = 2;
			break;
		}
	}

	/* 分帧加载关卡资源 */
	public final void loadStage() {
		// Loads the chosen stage across frames 1..18 behind the loading screen, picks new tips at
		// 30 and 60, and starts building at frame 100 (about 8 s).
		frameCounter++;
		switch (frameCounter) {
		case 1:
			try {
				cheatActivated = false;
				tipIndex = ((random.nextInt() % 6) + 6) % 6;
				// Uses maxLife as computed in the last build phase. updateBuildPhase recomputes it
				// once building starts.
				life = maxLife;
				// Map image and data files are chosen by stageIndex, which must be 0..4 here.
				String[] pngNames = { "/1.png", "/2.png", "/3.png", "/4.png", "/5.png" };
				String[] binNames = { "/1.bin", "/2.bin", "/3.bin", "/4.bin", "/5.bin" };
				Image image = Image.createImage(pngNames[stageIndex]);
				InputStream stream = getClass().getResourceAsStream(binNames[stageIndex]);
				map = new TileMap(stream, image);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			newHitEffectData = new EffectData(1, "xintexiao.bin", (byte) 1);
			deathEffectData = new EffectData(1, "siwang.bin", (byte) 1);
			break;
		case 3:
			try {
				earthPedestalImage = Image.createImage("/dizuoDI.png");
				firePedestalImage = Image.createImage("/dizuoHUO.png");
				thunderPedestalImage = Image.createImage("/dizuoLEI.png");
				waterPedestalImage = Image.createImage("/dizuoSHUI.png");
			} catch (IOException e) {
				System.out.println("454545");
				e.printStackTrace();
			}
			break;
		case 14:
			try {
				earthBulletImage = Image.createImage("/di.png");
				fireBulletImage = Image.createImage("/huo.png");
				thunderBulletImage = Image.createImage("/lei.png");
				waterBulletImage = Image.createImage("/shuizidan.png");
			} catch (Exception e) {
				System.out.println("creat bulletImage error");
			}
			break;
		case 15:
			try {
				numberStripImage = Image.createImage("/12345.png");
				bottomFrameImage = Image.createImage("/kuang_xia.png");
				replaceButtonImage = Image.createImage("/muse.png");
				elementImage = Image.createImage("/yuansu.png");
				cursorImage = Image.createImage("/shouxing.png");
			} catch (Exception e) {
				System.out.println("creat replaceButtonImage error");
			}
			break;
		case 17:
			// Starts at the map's bottom-left corner. Stage index 3 starts 90 px lower, so 90 px
			// of the bottom edge starts off screen.
			map.offsetX = 0;
			map.offsetY = labelY - map.mapHeight;
			if (stageIndex == 3) {
				map.offsetY = labelY - map.mapHeight + 90;
			}
			break;
		case 18:
			try {
				redBlockImage = Image.createImage("/kuai_hong.png");
				greenBlockImage = Image.createImage("/kuai_lv.png");
				wordFrameImage = Image.createImage("/kuang_word.png");
				loseImage = Image.createImage("/lose.png");
				winImage = Image.createImage("/win.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 30:
			tipIndex = ((random.nextInt() % 6) + 6) % 6;
			break;
		case 60:
			tipIndex = ((random.nextInt() % 6) + 6) % 6;
			break;
		case 100:
			// Building starts in phase 0, which deals the first hand.
			subState = 3;
			frameCounter = 0;
			break;
		}
	}

	/**
	 * Fills enemyCount pending slots with identical enemies. The type picks the effect file name,
	 * which every enemy of the wave shares.
	 */
	public final void createEnemies(int x, int y, int type, int direction, int hp) {
		String[] names = { "putong", "kuaisu", "roudun", "fenlie", "momian", "fenlie", "boss", "boss", "boss", "boss" };
		enemyEffectData = new EffectData(2, names[type] + ".bin", (byte) 1);
		for (int i = 0; i < enemyCount; i++) {
			try {
				pendingEnemies[i] = new Enemy(x, y, type, direction, hp);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("creat enemy error");
			}
		}
	}

	/* 按关卡和波数生成敌人 */
	public final void spawnWave() {
		// Tables are indexed [stageIndex][waveIndex] with waveIndex 0..19. Wave 20 of stages 2..5
		// is a boss type above 5.
		int[] startX = { 30, 30, 30, 0, 30 };
		int[] startY = { 450, 450, 480, 225, 450 };
		int[][] waveTypes = { { 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4 },
				{ 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 6 },
				{ 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 7 },
				{ 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 8 },
				{ 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 4, 0, 1, 2, 9 } };
		int[][] waveHp = { { 100, 200, 300, 600, 1600, 2000, 2100, 2200, 1100, 3300, 3500, 4100, 4100, 2300, 4300, 5500,
				5600, 5900, 3300, 6300 },
				{ 110, 410, 1010, 810, 2610, 3710, 3010, 3810, 1610, 5010, 5810, 6010, 6110, 2610, 7410, 7510, 7710,
						8010, 4210, 410 },
				{ 320, 1020, 2020, 1620, 3820, 4820, 4820, 5920, 3220, 6920, 8120, 8220, 8320, 4820, 9120, 9420, 9520,
						9720, 6220, 520 },
				{ 480, 1200, 3330, 1930, 3430, 5330, 5630, 7630, 5830, 8530, 10230, 11330, 11430, 8230, 12030, 13230,
						15430, 15030, 10430, 830 },
				{ 530, 1330, 3630, 2130, 3830, 5930, 6130, 8430, 6330, 9430, 11230, 12330, 12430, 9030, 13030, 15230,
						16430, 17030, 11430, 830 } };
		int[] startDirection = { 1, 1, 1, 4, 1 };
		waveSize = 20;
		// A boss wave has one enemy. enemyCount becomes 1, and every loop bounded by it then looks
		// only at slot 0.
		if (waveTypes[stageIndex][waveIndex] > 5) {// boss只出一个
			enemyCount = 1;
			waveSize = 1;
		} else {
			enemyCount = 20;
		}
		createEnemies(startX[stageIndex], startY[stageIndex], waveTypes[stageIndex][waveIndex],
				startDirection[stageIndex], waveHp[stageIndex][waveIndex]);
	}

	/* 补满手牌，手牌中不出现完全相同的卡片 */
	public final void dealCards() {
		// Fills empty hand slots with random (number 0..4, attribute 0..3) cards that match no
		// other card in both fields. With four attributes, at most four cards can share a number.
		for (int i = 0; i < handCards.length; i++) {
			if (handCards[i] == null) {
				int number = (random.nextInt() % 5 + 5) % 5;
				int attribute = (random.nextInt() % 4 + 4) % 4;
				// Only the first slot of a fully empty hand is taken without checking. The i == 0
				// test comes first, so the i + 4 index is never read for later slots.
				if (i == 0 && handCards[i + 1] == null && handCards[i + 2] == null && handCards[i + 3] == null
						&& handCards[i + 4] == null) {
					handCards[i] = new Point(number, attribute);
				} else {
					for (int j = 0; j < handCards.length; j++) {
						if (handCards[j] != null && i != j) {
							if (number == handCards[j].number && attribute == handCards[j].attribute) {
								handCards[i] = null;
								// Backs up one slot so the outer loop's increment revisits it with
								// a fresh draw.
								i--;
								break;
							}
							handCards[i] = new Point(number, attribute);
						}
					}
				}
			}
		}
	}

	public final void updateBuildPhase() {
		// Indexed by the second skill's level, 0..5. The value must be set before maxLife is used
		// as a cap in applyHit.
		maxLife = (new int[] { 20, 22, 24, 26, 28, 30 })[skillLevels[1][0]];
		switch (buildPhase) {
		case 0:
			// Phase 0 deals and sorts on frame 1, then switches to selection on frame 2.
			frameCounter++;
			if (frameCounter == 1) {
				dealCards();
				sortHandCards();
				return;
			}
			frameCounter = 0;
			buildPhase = 1;
			return;
		case 1:
			updateCardSelect();
			return;
		case 2:
			// Phase 2 refills the hand at frame 5 and evaluates it at frame 10. The short delay
			// shows the emptied slots before new cards appear.
			frameCounter++;
			if (frameCounter == 5) {
				dealCards();
			}
			if (frameCounter == 10) {
				cardCursor = 0;
				countNumbers();
				countAttributes();
				// Unsorted counts are saved before sorting, because the dominant-number and
				// dominant-attribute lookups map sorted counts back to their original index.
				for (int i = 0; i < numberCounts.length; i++) {
					savedNumberCounts[i] = numberCounts[i];
				}
				for (int i = 0; i < attributeCounts.length; i++) {
					savedAttributeCounts[i] = attributeCounts[i];
				}
				numberCounts = sortDescending(numberCounts);
				attributeCounts = sortDescending(attributeCounts);
				// Example: dominant number 3 gives 3 * 2 + 100 = 106 as the tower's last
				// constructor argument.
				int param = getDominantNumber() * 2 + 100;
				int type = getTowerType();
				int attribute = getDominantAttribute();
				sortHandCards();
				// Places the new tower in the top-left whole cell on screen. Example: offsetY -100
				// gives 100 / 30 * 30 = 90.
				int x = -map.offsetX / 20 * 20;
				int y = -map.offsetY / 30 * 30;
				// 封印解除等级决定能召唤的最高类型
				int maxType = (new int[] { 2, 3, 4, 5 })[skillLevels[2][0]];
				// Example: with the third skill at level 1 the cap is 3, so four of a kind (type
				// 4) is built as type 3.
				if (type >= maxType) {
					type = maxType;
				}
				replaceLimit = skillLevels[3][0] == 1 ? 2 : 1;
				// Applied after the cap, so a 10% roll can give one type above the unlocked
				// maximum, up to type 5.
				if (skillLevels[5][0] == 1 && random.nextInt() % 10 == 0 && type < 5) {
					type++;
				}
				// Uses of the replace action are counted. While uses remain, the new hand goes
				// back to selection instead of making a tower.
				if (replaceCount == replaceLimit) {
					System.gc();
					towers[currentTowerIndex] = new Tower(x, y, type, attribute, param);
					buildPhase = 3;
					marqueeOffset = screenWidth;
					cursorX = x;
					cursorY = y;
					frameCounter = 0;
				} else {
					frameCounter = 0;
					buildPhase = 1;
				}
				return;
			}
			break;
		case 3:
			waitPlacementKey();
			break;
		}
	}

	/* 根据编号组合得到塔的类型 */
	public final int getTowerType() {
		// Later checks override earlier ones. Sorted counts [2,1,1,1,0] give 0, [2,2,1,0,0] give
		// 1, [3,1,1,0,0] give 2, [3,2,0,0,0] give 3, [4,1,0,0,0] give 4. Five distinct numbers
		// give 2 unless all five cards share an attribute, which gives 5.
		int type = 0;
		if (numberCounts[0] == 2 && numberCounts[1] < 2) {
			type = 0;
		}
		if (numberCounts[0] == 2 && numberCounts[1] == 2) {
			type = 1;
		}
		if (numberCounts[0] == 3 && numberCounts[1] < 3 || numberCounts[0] == 1 && attributeCounts[0] < 5) {
			type = 2;
		}
		if (numberCounts[0] == 3 && numberCounts[1] == 2) {
			type = 3;
		}
		if (numberCounts[0] == 4) {
			type = 4;
		}
		if (numberCounts[0] == 1 && attributeCounts[0] == 5) {
			type = 5;
		}
		return type;
	}

	/* 数量最多的编号（相同时取最后一个） */
	public final int getDominantNumber() {
		// Returns the last number whose saved count equals the top count. Example: saved
		// [2,0,2,1,0] with top count 2 returns 2.
		int number = 0;
		for (int i = 0; i < savedNumberCounts.length; i++) {
			if (numberCounts[0] == savedNumberCounts[i]) {
				number = i;
			}
		}
		return number;
	}

	/* 数量最多的属性（相同时取第一个） */
	public final int getDominantAttribute() {
		// Returns the first attribute whose saved count equals the top count, so ties go to the
		// lowest attribute index.
		int attribute = 0;
		for (int i = 0; i < savedAttributeCounts.length; i++) {
			if (attributeCounts[0] == savedAttributeCounts[i]) {
				attribute = i;
				break;
			}
		}
		return attribute;
	}

	/**
	 * Every hand slot must hold a card. updateBuildPhase refills the hand five frames before
	 * calling this.
	 */
	public final void countNumbers() {
		for (int i = 0; i < numberCounts.length; i++) {
			numberCounts[i] = 0;
		}
		for (int i = 0; i < handCards.length; i++) {
			switch (handCards[i].number) {
			case 0:
				numberCounts[0]++;
				break;
			case 1:
				numberCounts[1]++;
				break;
			case 2:
				numberCounts[2]++;
				break;
			case 3:
				numberCounts[3]++;
				break;
			case 4:
				numberCounts[4]++;
				break;
			}
		}
	}

	/**
	 * Same counting as countNumbers, over the four attributes. It also needs a full hand.
	 */
	public final void countAttributes() {
		for (int i = 0; i < attributeCounts.length; i++) {
			attributeCounts[i] = 0;
		}
		for (int i = 0; i < handCards.length; i++) {
			switch (handCards[i].attribute) {
			case 0:
				attributeCounts[0]++;
				break;
			case 1:
				attributeCounts[1]++;
				break;
			case 2:
				attributeCounts[2]++;
				break;
			case 3:
				attributeCounts[3]++;
				break;
			}
		}
	}

	/**
	 * Left and right move the cursor over five cards and the replace button with wrap-around.
	 * Confirm on a card toggles its mark. Confirm on the button, or the left soft key, spends one
	 * replace and empties the marked slots for phase 2 to refill.
	 */
	public final void updateCardSelect() {
		switch (keyCode2) {
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			cardCursor--;
			if (cardCursor == -1) {
				cardCursor = 5;
			}
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			cardCursor++;
			if (cardCursor == 6) {
				cardCursor = 0;
			}
			break;
		case 20:
		case Canvas.KEY_NUM5:
			if (cardCursor == 5) {// 替换按钮：换掉选中的卡片
				replaceCount++;
				for (int i = 0; i < handCards.length; i++) {
					if (handCards[i].marked) {
						handCards[i] = null;
					}
				}
				buildPhase = 2;
				return;
			}
			// Confirm toggles the mark, so pressing it twice on the same card leaves it unmarked.
			handCards[cardCursor].marked = !handCards[cardCursor].marked;
			return;
		case 21:
			replaceCount++;
			for (int i = 0; i < handCards.length; i++) {
				if (handCards[i].marked) {
					handCards[i] = null;
				}
			}
			buildPhase = 2;
			break;
		}
	}

	/**
	 * Keeps the sorted array in handCards. sortCards sorts in place and returns the same array.
	 */
	public final void sortHandCards() {
		handCards = sortCards(handCards);
	}

	/* 按编号升序排列 */
	public final Point[] sortCards(Point[] cards) {
		// Bubble sort by number, ascending and in place. Cards with equal numbers keep their
		// order, and every slot must hold a card.
		for (int i = 0; i < cards.length; i++) {
			for (int j = 0; j < cards.length - 1; j++) {
				if (cards[j].number > cards[j + 1].number) {
					Point card = cards[j];
					cards[j] = cards[j + 1];
					cards[j + 1] = card;
				}
			}
		}
		return cards;
	}

	/* 降序排列 */
	public final int[] sortDescending(int[] values) {
		// In-place bubble sort, largest first. It returns the same array, so the caller's unsorted
		// copies must be taken before the call.
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values.length - 1; j++) {
				if (values[j] < values[j + 1]) {
					int value = values[j];
					values[j] = values[j + 1];
					values[j + 1] = value;
				}
			}
		}
		return values;
	}

	/* 生成提示显示后按任意键进入放塔 */
	public final void waitPlacementKey() {
		// Once the build text shows, any key clears the hand and moves to placement. buildPhase
		// and replaceCount reset for the next wave.
		frameCounter++;
		if (keyCode2 != 0) {
			for (int i = 0; i < handCards.length; i++) {
				handCards[i] = null;
			}
			subState = 4;
			frameCounter = 0;
			buildPhase = 0;
			replaceCount = 0;
		}
	}

	/* 移动已有的炮台 */
	public final void handleTowerKey() {
		// While the tower is carried (state 0), keys move it and confirm tries to drop it. State 1
		// animates the drop. State 2 recomputes buffs for the new position and returns control to
		// the pointer.
		switch (selectedTower.state) {
		case 0: {
			selectedTower.moveByKey(keyCode2);
			selectedTower.placeMoved(keyCode2);
			if (keyCode2 != Canvas.KEY_NUM5 && keyCode2 != 20) {
				break;
			}
			// 放到另一座塔上时，两座塔交换
			for (int i = 0; i < towers.length; i++) {
				// Dropping onto a placed tower swaps them: the carried tower is marked placed, and
				// the tower that was there is picked up and becomes selectedTower.
				if (towers[i] != null && towers[i].cellIndex == selectedTower.cellIndex && towers[i].state == 2) {
					selectedTower.canBuild = true;
					selectedTower.state = 2;
					towers[i].clearBullets();
					towers[i].state = 0;
					selectedTower = towers[i];
					break;
				}
			}
			setKeyState(0);
			return;
		}
		case 1:
			selectedTower.updateMoving();
			return;
		case 2:
			// Boosts depend on distances between towers, so they are recomputed after every move.
			applyTowerBuffs();
			cursorX = selectedTower.posX;
			cursorY = selectedTower.posY;
			movingTower = false;
			break;
		}
	}

	/* 放置新建的炮台 */
	public final void updateTowerPlacement(Tower tower) {
		// State 0 lets keys position and drop the new tower, state 1 animates it into place, and
		// state 2 spawns the wave and starts the battle.
		switch (tower.state) {
		case 0:
			tower.moveByKey(keyCode2);
			tower.placeNew(keyCode2);
			return;
		case 1:
			tower.updateBuilding();
			cursorX = tower.posX;
			cursorY = tower.posY;
			return;
		case 2:
			spawnWave();
			startWave();
			break;
		}
	}

	/**
	 * Recomputes all boosts, frees map-select images no longer needed, and enters battle.
	 */
	public final void startWave() {
		applyTowerBuffs();
		releaseMapSelectImages();
		subState = 5;
	}

	/**
	 * Drops the map-select and shop images. loadStartImages reloads them when play returns to map
	 * selection.
	 */
	public final void releaseMapSelectImages() {
		splashBackgroundImage = null;
		shopImage = null;
		seaImage = null;
		forestImage = null;
		desertImage = null;
		mountainImage = null;
		skyImage = null;
		starIconImage = null;
		leftButtonImage = null;
		rightButtonImage = null;
	}

	/* 计算附近炮台的加成和技能加成 */
	public final void applyTowerBuffs() {
		// Clears all boost flags, then marks towers within 50 px of a type-1 tower for attack and
		// within 50 px of a type-3 tower for speed. Each booster is within 0 px of itself, so it
		// boosts itself too.
		for (int i = 0; i < currentTowerIndex + 1; i++) {
			towers[i].attackBoosted = false;
			towers[i].speedBoosted = false;
		}
		for (int i = 0; i < currentTowerIndex + 1; i++) {
			if (towers[i].type == 1) {
				for (int j = 0; j < currentTowerIndex + 1; j++) {
					if (Bullet.distance(towers[i].posX, towers[i].posY, towers[j].posX, towers[j].posY) <= 50) {
						towers[j].attackBoosted = true;
					}
				}
			} else if (towers[i].type == 3) {
				for (int j = 0; j < currentTowerIndex + 1; j++) {
					if (Bullet.distance(towers[i].posX, towers[i].posY, towers[j].posX, towers[j].posY) <= 50) {
						towers[j].speedBoosted = true;
					}
				}
			}
		}
		for (int i = 0; i < currentTowerIndex + 1; i++) {
			int[] attackRates = { 10, 11, 12, 13, 14, 15 };
			// Example: strength 100 with the first skill at level 2 gives 100 * 12 / 10 = 120. An
			// attack boost makes it 120 * 13 / 10 = 156.
			towers[i].skillAttack = towers[i].strength * attackRates[skillLevels[0][0]] / 10;
			if (towers[i].attackBoosted) {
				towers[i].attack = towers[i].skillAttack * 13 / 10;
			} else {
				towers[i].attack = towers[i].skillAttack;
			}
			if (towers[i].speedBoosted) {
				// A speed boost cuts the interval to two thirds. Example: 30 becomes 20.
				towers[i].fireInterval = towers[i].interval * 2 / 3;
			} else {
				towers[i].fireInterval = towers[i].interval;
			}
			// damage is the base that a thunder hit may double in applyHit before it is
			// subtracted.
			towers[i].damage = towers[i].attack;
		}
	}

	/* 到达出口的敌人扣除耐久 */
	public final void checkLeaks() {
		// An enemy leaks when its pixel position falls in the stage's exit cell. Example: (330,
		// 425) is cell (16, 14), the exit of stage 0. Leaked enemies are removed without a death
		// animation or reward.
		for (int i = 0; i < enemyCount; i++) {
			if (activeEnemies[i] != null && !activeEnemies[i].dead) {
				int cellX = activeEnemies[i].posX / 20;
				int cellY = activeEnemies[i].posY / 30;
				if (cellX == exitX[stageIndex] && cellY == exitY[stageIndex]) {
					leakCount++;
					life--;
					activeEnemies[i] = null;
				}
			}
		}
	}

	/**
	 * Checks defeat first. It then ends the wave once every enemy has died or leaked, unless a
	 * tower is being carried: the wave advances, and after wave 20 the next map opens or the game
	 * is won.
	 */
	public final void updateWave() {
		checkLeaks();
		if (life <= 0) {
			subState = 9;
			sound.play("/3.mid", false);
			return;
		}
		// The movingTower check keeps a carried tower from being lost when the towers array is
		// cleared at the end of a stage.
		if (!movingTower && killedCount + leakCount == waveSize) {
			for (int i = 0; i < enemyCount; i++) {
				if (activeEnemies[i] != null) {
					activeEnemies[i] = null;
				}
				if (pendingEnemies[i] != null) {
					pendingEnemies[i] = null;
				}
			}
			killedCount = 0;
			subState = 3;
			leakCount = 0;
			// Moves to the next tower slot, which the next build phase fills.
			currentTowerIndex++;
			frameCounter = 0;
			spawnIndex = 0;
			waveIndex++;
			for (int i = 0; i < towers.length; i++) {
				if (towers[i] != null) {
					towers[i].clearBullets();
				}
			}
			if (waveIndex == 20 && stageIndex < 4) {// 过关，开放下一张地图
				waveIndex = 0;
				stageIndex++;
				// The newly reached stage index is written into its own map entry, which opens
				// that map in map selection.
				stageUnlocks[stageIndex] = stageIndex;
				timeStopUsed = false;
				map = null;
				for (int i = 0; i < towers.length; i++) {
					towers[i] = null;
				}
				currentTowerIndex = 0;
				subState = 10;
				sound.play("/2.mid", false);
				saveProgress();
			} else if (waveIndex == 20 && stageIndex == 4) {// 通关
				stageIndex++;
				waveIndex = 0;
				timeStopUsed = false;
				map = null;
				for (int i = 0; i < towers.length; i++) {
					towers[i] = null;
				}
				currentTowerIndex = 0;
				subState = 10;
				sound.play("/2.mid", false);
				saveProgress();
			}
			System.gc();
		}
	}

	/**
	 * Only placed towers (state 2) fire. Carried and dropping towers skip their turn.
	 */
	public final void fireTowers() {
		for (int i = 0; i < currentTowerIndex + 1; i++) {
			if (towers[i].state == 2) {
				updateTower(towers[i]);
			}
		}
	}

	/**
	 * Aims at living enemies in range in slot order. Type 5 takes up to 9 targets and other types
	 * take type + 1, for example 1 for type 0 and 5 for type 4. It then advances the tower's
	 * bullets and applies the hit of each bullet that arrives.
	 */
	public final void updateTower(Tower tower) {
		if (tower.type == 5) {
			int targets = 0;
			for (int i = 0; i < enemyCount; i++) {
				if (activeEnemies[i] != null && !activeEnemies[i].dead && tower.inRange(activeEnemies[i])) {
					tower.shootAt(activeEnemies[i]);
					targets++;
				}
				if (targets == 9) {
					break;
				}
			}
		} else {
			int targets = 0;
			for (int i = 0; i < enemyCount; i++) {
				if (activeEnemies[i] != null && !activeEnemies[i].dead && tower.inRange(activeEnemies[i])) {
					tower.shootAt(activeEnemies[i]);
					targets++;
				}
				if (targets == tower.type + 1) {
					break;
				}
			}
		}
		// The flag is read from the tower's own state, so the firing update runs only while the
		// tower reports an attack.
		if (tower.attacking) {
			tower.updateFiring();
		}
		for (int i = 0; i < tower.bullets.length; i++) {
			// A bullet that has reached its target stays in the array but is skipped from then on,
			// so each bullet hits once. Moving it to (-5, -5) takes it off screen.
			if (tower.bullets[i] != null && !tower.bullets[i].reached) {
				tower.bullets[i].update();
				if (tower.bullets[i].reached) {
					try {
						applyHit(tower, tower.bullets[i].target, tower.bullets[i]);
					} catch (Exception e) {
						System.out.println("-dfsddsrer-");
					}
					tower.bullets[i].x = -5;
					tower.bullets[i].y = -5;
				}
			}
		}
	}

	/* 子弹命中后的属性效果和伤害 */
	public final void applyHit(Tower tower, Enemy enemy, Bullet bullet) {
		// Element effects apply only to enemy types below 4 and type 5. Type 4 and the boss types
		// take plain damage. The tower-type effect and the final damage apply to every enemy.
		if (enemy.type < 4 || enemy.type == 5) {
			switch (tower.kind) {
			case 0:// 地：缠绕
				// True when nextInt is a multiple of 10, about one hit in ten. The target is then
				// entangled and stops for 30 frames.
				if ((random.nextInt() + 10) % 10 == 0) {
					bullet.effectType = 0;
					enemy.effectState = 1;
					enemy.effectTimer = 0;
				}
				break;
			case 1:// 火：范围伤害
				bullet.effectType = 0;
				// Every living enemy within 40 px of the target, the target included, loses 30% of
				// attack on top of the hit. Example: attack 200 takes 60 extra from each.
				for (int i = 0; i < enemyCount; i++) {
					if (activeEnemies[i] != null && !activeEnemies[i].dead
							&& Bullet.distance(enemy.posX, enemy.posY, activeEnemies[i].posX, activeEnemies[i].posY) < 40) {
						activeEnemies[i].hp -= tower.attack * 30 / 100;
					}
				}
				break;
			case 2: {// 雷：几率双倍伤害
				bullet.effectType = 0;
				// About one hit in five sets damage to twice attack. Otherwise damage goes back to
				// attack, so a doubled value never carries over to the next hit.
				if ((random.nextInt() + 5) % 5 == 0) {
					tower.damage = tower.attack * 2;
					break;
				}
				tower.damage = tower.attack;
				break;
			}
			case 3:// 水：减速
				// An entangled enemy is left as it is. Otherwise the enemy gets the slow tint and
				// a 30-frame slow.
				if (enemy.effectState != 1) {
					enemy.toggleTint();
					enemy.effectState = 2;
					enemy.effectTimer = 0;
				}
				break;
			}
		}
		switch (tower.type) {
		case 2:// 每杀十个敌人回复耐久
			// Counts only hits that will kill and only while life is below maxLife. healCounter /
			// 10 is 1 only on the tenth such hit, which then resets the counter.
			if (enemy.hp <= tower.damage && life < maxLife) {
				healCounter++;
				life += healCounter / 10;
				if (healCounter == 10) {
					healCounter = 0;
				}
			}
			break;
		case 4:// 中毒
			// Each hit restarts the 50-frame poison and the shared poison animation.
			enemy.toggleTint();
			enemy.poisonState = 1;
			poisonPlayer.restart(0, 0);
			enemy.poisonTimer = 0;
			break;
		}
		// Subtracted last, so the thunder roll above changes this hit's damage.
		enemy.hp -= tower.damage;
	}

	/**
	 * Runs each frame for each moving enemy. Entangle keeps speed at 0 for 30 frames, slow clears
	 * its tint after 30 frames, and poison removes maxHp / 1000 per frame for 49 frames. Example:
	 * maxHp 2000 loses 2 per frame, 98 in total.
	 */
	public final void updateEnemyStatus(Enemy enemy) {
		switch (enemy.effectState) {
		case 0:
			enemy.speed = enemy.baseSpeed;
			break;
		case 1:
			enemy.effectTimer++;
			if (enemy.effectTimer < 30) {
				enemy.speed = 0;
				break;
			}
			enemy.effectState = 0;
			break;
		case 2:
			enemy.effectTimer++;
			if (enemy.effectTimer < 30) {
				break;
			}
			enemy.toggleTint();
			enemy.effectState = 0;
			break;
		}
		switch (enemy.poisonState) {
		case 0:
			return;
		case 1:
			enemy.poisonTimer++;
			if (enemy.poisonTimer < 50) {
				enemy.hp -= enemy.maxHp / 1000;
				return;
			}
			enemy.toggleTint();
			enemy.poisonState = 0;
			break;
		}
	}

	/**
	 * Releases pending enemies one at a time, spaced by speed, then moves every active enemy,
	 * applies status effects, and runs death animations, splits and rewards.
	 */
	public final void updateEnemies() {
		// 按速度间隔依次放出敌人
		if (spawnIndex < enemyCount && !timeStopped) {
			// An enemy is released once speed times the frames waited exceeds 30. Example: speed 3
			// releases at frame 11 (33 > 30), so faster enemies come closer together.
			if (pendingEnemies[spawnIndex].speed * frameCounter > 30) {
				frameCounter = 0;
				activeEnemies[spawnIndex] = pendingEnemies[spawnIndex];
				pendingEnemies[spawnIndex] = null;
				spawnIndex++;
			}
		} else {
			// The spawn timer is held at 0 while nothing can spawn. A time stop therefore delays
			// the next release instead of letting the timer build up.
			frameCounter = 0;
		}
		frameCounter++;
		for (int i = 0; i < enemyCount; i++) {
			if (activeEnemies[i] != null && !activeEnemies[i].dead) {
				// Movement order: resolveCollision sees the position before this frame's move, and
				// status effects then set the speed used on the next frame.
				map.resolveCollision(activeEnemies[i]);
				activeEnemies[i].move();
				updateEnemyStatus(activeEnemies[i]);
				if (activeEnemies[i].hp <= 0) {
					activeEnemies[i].dead = true;
				}
			}
			if (activeEnemies[i] != null && activeEnemies[i].dead) {
				activeEnemies[i].deathFrame++;
				// A type-3 enemy on death frame 5 releases two type-5 enemies with its maxHp into
				// the next two slots, 5 px either side of it along its direction, and waveSize
				// grows by 2 so the wave waits for them.
				if (activeEnemies[i].type == 3 && activeEnemies[i].deathFrame == 5) {// 分裂成两个
					waveSize += 2;
					pendingEnemies[i + 1] = new Enemy(0, 0, 5, activeEnemies[i].direction, activeEnemies[i].maxHp);
					activeEnemies[i + 1] = pendingEnemies[i + 1];
					pendingEnemies[i + 1] = null;
					if (activeEnemies[i].direction == 3) {
						activeEnemies[i + 1].posX = activeEnemies[i].posX - 5;
						activeEnemies[i + 1].posY = activeEnemies[i].posY;
					} else if (activeEnemies[i].direction == 4) {
						activeEnemies[i + 1].posX = activeEnemies[i].posX + 5;
						activeEnemies[i + 1].posY = activeEnemies[i].posY;
					} else if (activeEnemies[i].direction == 1) {
						activeEnemies[i + 1].posX = activeEnemies[i].posX;
						activeEnemies[i + 1].posY = activeEnemies[i].posY - 5;
					} else {
						activeEnemies[i + 1].posX = activeEnemies[i].posX;
						activeEnemies[i + 1].posY = activeEnemies[i].posY + 5;
					}
					activeEnemies[i + 1].direction = activeEnemies[i].direction;
					pendingEnemies[i + 2] = new Enemy(0, 0, 5, activeEnemies[i].direction, activeEnemies[i].maxHp);
					activeEnemies[i + 2] = pendingEnemies[i + 2];
					pendingEnemies[i + 2] = null;
					if (activeEnemies[i].direction == 3) {
						activeEnemies[i + 2].posX = activeEnemies[i].posX + 5;
						activeEnemies[i + 2].posY = activeEnemies[i].posY;
					} else if (activeEnemies[i].direction == 4) {
						activeEnemies[i + 2].posX = activeEnemies[i].posX - 5;
						activeEnemies[i + 2].posY = activeEnemies[i].posY;
					} else if (activeEnemies[i].direction == 1) {
						activeEnemies[i + 2].posX = activeEnemies[i].posX;
						activeEnemies[i + 2].posY = activeEnemies[i].posY + 5;
					} else {
						activeEnemies[i + 2].posX = activeEnemies[i].posX;
						activeEnemies[i + 2].posY = activeEnemies[i].posY - 5;
					}
					activeEnemies[i + 2].direction = activeEnemies[i].direction;
				}
				activeEnemies[i].deathAnim.update();
				if (activeEnemies[i].deathFrame == 5) {
					// The reward grows with wave and stage. Example: wave index 2 of stage index 1
					// pays 3 * 2 = 6.
					money += (waveIndex + 1) * (stageIndex + 1);
					activeEnemies[i].deathFrame = 0;
					killedCount++;
					activeEnemies[i] = null;
				}
			}
		}
	}

	/**
	 * Draws the screen for the top-level state, using the same numbering as onUpdate.
	 */
	public final void paint(Graphics graphics) {
		switch (state) {
		case 0:
			paintLogo(graphics);
			break;
		case 1:
			paintMusicPrompt(graphics);
			break;
		case 2:
			paintMenu(graphics);
			break;
		case 3:
			paintStoryLoading(graphics);
			break;
		case 4:
			paintGame(graphics);
			break;
		case 5:
			paintHelp(graphics);
			break;
		case 6:
			paintTutorialLoading(graphics);
			break;
		case 7:
			paintIntroDialog(graphics);
			break;
		case 8:
			paintVolume(graphics);
			break;
		}
	}

	/**
	 * Ten bars step 10 px in x and grow 10 px in height, and their bottoms all line up at y 156.
	 * volume / 10 of them are filled, so volume 70 fills the first seven.
	 */
	public final void paintVolume(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(16197);
		int[] barX = { 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 };
		int[] barY = { 146, 136, 126, 116, 106, 96, 86, 76, 66, 56 };
		int[] barHeight = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(9232640);
		for (int i = 0; i < 10; i++) {
			graphics.drawRect(barX[i], barY[i], 6, barHeight[i]);
		}
		for (int i = 0; i < volume / 10; i++) {
			graphics.fillRect(barX[i], barY[i], 6, barHeight[i]);
		}
		graphics.setColor(16711680);
		graphics.drawString("低", barX[0] - 20, barY[5], 20);
		graphics.drawString("高", barX[9] + 20, barY[5], 20);
		graphics.drawString("返回", 0, screenHeight, 36);
	}

	/**
	 * Black screen with the chosen tip and a loading label. The dots cycle through four forms, one
	 * per repaint.
	 */
	public final void paintTutorialLoading(Graphics graphics) {
		graphics.setClip(0, 0, labelX, labelY);
		graphics.setColor(0);
		graphics.fillRect(0, 0, labelX, labelY);
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		drawWrappedText(graphics, tipTexts[tipIndex], smallFont, screenWidth - 10, "", screenHeight / 2, 0);
		String[] dots = { "", ".", "..", "..." };
		loadingDots++;
		if (loadingDots == 4) {
			loadingDots = 0;
		}
		graphics.drawString("载入中" + dots[loadingDots], screenWidth - 80, screenHeight, 36);
	}

	/**
	 * Draws the map, then either the current demo step's layers or the text page in its frame box.
	 */
	public final void paintIntroDialog(Graphics graphics) {
		paintMap(graphics);
		if (dialogActive) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			switch (tutorialStep) {
			case 0:
				graphics.setColor(16777215);
				graphics.drawString("跳过", 0, screenHeight, 36);
				break;
			case 1:
				paintCards(graphics);
				break;
			case 2:
				// During step 2 the hand is drawn until frame 110, and the tower and pointer
				// appear after the tower is built at 120.
				if (studyTimer <= 110) {
					paintCards(graphics);
				}
				if (studyTimer > 120) {
					paintTowers(graphics);
					paintPointer(graphics);
				}
				break;
			case 3:
				paintTowers(graphics);
				if (studyTimer > 10) {
					paintEnemies(graphics);
					paintHealthBars(graphics);
					paintTowerBullets(graphics);
					paintPointer(graphics);
					paintTowerInfo(graphics);
					paintStatusBar(graphics);
				}
				break;
			case 4:
				System.out.println("paint run_study_number = " + studyTimer);
				paintTowers(graphics);
				paintEnemies(graphics);
				paintHealthBars(graphics);
				paintTowerBullets(graphics);
				paintPointer(graphics);
				paintTowerInfo(graphics);
				paintStatusBar(graphics);
				break;
			}
			return;
		}
		// Reads tutorialLine + 1, so the text array must hold a line after every page start.
		int frameY = (screenHeight - wordFrameAltImage.getHeight()) / 2;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Anchor 20 is TOP|LEFT, the anchor most draw calls here use. 36 is BOTTOM|LEFT and 40 is
		// BOTTOM|RIGHT.
		graphics.drawImage(wordFrameAltImage, 0, frameY, 20);
		graphics.setColor(0);
		graphics.setFont(smallFont);
		graphics.drawString(tutorialTexts[tutorialLine], 5, 80, 20);
		graphics.drawString(tutorialTexts[tutorialLine + 1], 5, 100, 20);
		graphics.setColor(16777215);
		graphics.drawString("跳过", 0, screenHeight, 36);
	}

	/**
	 * Blank until the first frame has loaded the logos. The second logo replaces the first once
	 * splashTimer is set.
	 */
	public final void paintLogo(Graphics graphics) {
		graphics.setClip(0, 0, labelX, labelY);
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, labelX, labelY);
		if (frameCounter > 0) {
			if (splashTimer > 0) {
				graphics.drawImage(logoImage2, screenWidth / 2, screenHeight / 2, 3);
				return;
			}
			graphics.drawImage(logoImage1, screenWidth / 2, screenHeight / 2, 3);
		}
	}

	/**
	 * Black prompt screen with a rule above the soft key labels.
	 */
	public final void paintMusicPrompt(Graphics graphics) {
		graphics.setClip(0, 0, labelX, labelY);
		graphics.setColor(0);
		graphics.fillRect(0, 0, labelX, labelY);
		graphics.setColor(16777215);
		graphics.drawString("是否打开音乐？", labelX / 2, labelY / 2, 17);
		graphics.drawLine(0, screenHeight - 25, screenWidth, screenHeight - 25);
		drawSoftKeys("否", "是", graphics);
	}

	/**
	 * frameCounter is otherwise unused in the menu state, so here it drives the arrow blink.
	 */
	public final void paintMenu(Graphics graphics) {
		frameCounter++;
		graphics.setClip(0, 0, labelX, labelY);
		graphics.drawImage(titleImage, 0, 0, 20);
		graphics.drawImage(softImage, screenWidth / 2, screenHeight - 15, 17);
		graphics.setColor(0);
		// The menu word image holds seven text rows of equal height. A one-row clip at y 175 shows
		// the row for the selected entry.
		int rowHeight = menuWordImage.getHeight() / 7;
		int left = (screenWidth - menuWordImage.getWidth()) / 2;
		// 菜单文字图中每个选项所在的行
		int[] rows = { 1, 0, 3, 5, 6 };
		graphics.setClip(left, 175, menuWordImage.getWidth(), rowHeight);
		// The volume entry draws row 3 and then row 4 into the same one-row clip.
		if (menuCursor != 2) {
			graphics.drawImage(menuWordImage, left, 175 - rows[menuCursor] * rowHeight, 20);
		} else {
			graphics.drawImage(menuWordImage, left, 175 - 3 * rowHeight, 20);
			graphics.drawImage(menuWordImage, left, 175 - 4 * rowHeight, 20);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Arrows shift 2 px outward every other frame to blink.
		if (frameCounter % 2 == 0) {
			graphics.drawImage(arrowLeftImage, left - 2, 175, 24);
			graphics.drawImage(arrowRightImage, left + menuWordImage.getWidth() + 2, 175, 20);
			return;
		}
		graphics.drawImage(arrowLeftImage, left, 175, 24);
		graphics.drawImage(arrowRightImage, left + menuWordImage.getWidth(), 175, 20);
	}

	/**
	 * Same layout as the tutorial loading screen, shown while state 3 loads.
	 */
	public final void paintStoryLoading(Graphics graphics) {
		graphics.setClip(0, 0, labelX, labelY);
		graphics.setColor(0);
		graphics.fillRect(0, 0, labelX, labelY);
		graphics.setFont(smallFont);
		graphics.setColor(16777215);
		drawWrappedText(graphics, tipTexts[tipIndex], smallFont, screenWidth - 10, "", screenHeight / 2, 0);
		String[] dots = { "", ".", "..", "..." };
		loadingDots++;
		if (loadingDots == 4) {
			loadingDots = 0;
		}
		graphics.drawString("载入中" + dots[loadingDots], screenWidth - 80, screenHeight, 36);
	}

	/**
	 * Draws the screen for each game subState. Battle draws map, towers, enemies, health bars,
	 * bullets, time stop, pointer, tower info and status bar, in that order, so later layers cover
	 * earlier ones.
	 */
	public final void paintGame(Graphics graphics) {
		switch (subState) {
		case 0:
			paintStory(graphics);
			return;
		case 1:
			paintMapSelect(graphics);
			return;
		case 2:
			paintStageLoading(graphics);
			return;
		case 3:
			paintMap(graphics);
			paintTowers(graphics);
			paintCards(graphics);
			return;
		case 4:
			try {
				paintMap(graphics);
				paintTowers(graphics);
			} catch (Exception e) {
				System.out.println("------22-------");
			}
			return;
		case 5:
			paintMap(graphics);
			paintTowers(graphics);
			paintEnemies(graphics);
			paintHealthBars(graphics);
			paintTowerBullets(graphics);
			paintTimeStop(graphics);
			paintPointer(graphics);
			paintTowerInfo(graphics);
			paintStatusBar(graphics);
			return;
		case 6:
			paintSkillShop(graphics);
			return;
		case 7:
			paintPausedBackground(graphics);
			paintPauseMenu(graphics);
			return;
		case 8:
			paintHelp(graphics);
			return;
		case 9:
			paintGameOver(graphics);
			return;
		case 10:
			paintStageClear(graphics);
			return;
		case 11:
			paintEnding(graphics);
			return;
		case 12:
			paintRulesHelp(graphics);
			return;
		case 13:
			paintVolume(graphics);
			break;
		}
	}

	/**
	 * Draws the wrapped rules, then the example hand for each rule whose text line is on screen.
	 * exampleLines holds the line index below which each example sits, and subtracting listScroll
	 * keeps them aligned with the scrolled text.
	 */
	public final void paintRulesHelp(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		drawTextList(graphics, helpLines, screenWidth - 10, screenHeight, mediumFont);
		// 各条规则示例卡片所在的行
		int[] exampleLines = { 13, 17, 22, 28, 33, 38 };
		// The upper bound uses the medium font height and the lower bound the small font height,
		// as written.
		if ((exampleLines[0] - listScroll) * mediumFont.getHeight() + 5 > 30
				&& (exampleLines[0] - listScroll) * smallFont.getHeight() + 5 < screenHeight) {
			paintPairExample(graphics, (exampleLines[0] - listScroll) * mediumFont.getHeight());
		}
		if ((exampleLines[1] - listScroll) * mediumFont.getHeight() + 5 > 30
				&& (exampleLines[1] - listScroll) * smallFont.getHeight() + 5 < screenHeight) {
			paintTwoPairsExample(graphics, (exampleLines[1] - listScroll) * mediumFont.getHeight());
		}
		if ((exampleLines[2] - listScroll) * mediumFont.getHeight() + 5 > 30
				&& (exampleLines[2] - listScroll) * smallFont.getHeight() + 5 < screenHeight) {
			paintThreeKindExample(graphics, (exampleLines[2] - listScroll) * mediumFont.getHeight());
		}
		if ((exampleLines[3] - listScroll) * mediumFont.getHeight() + 5 > 30
				&& (exampleLines[3] - listScroll) * smallFont.getHeight() + 5 < screenHeight) {
			paintFullHouseExample(graphics, (exampleLines[3] - listScroll) * mediumFont.getHeight());
		}
		if ((exampleLines[4] - listScroll) * mediumFont.getHeight() + 5 > 30
				&& (exampleLines[4] - listScroll) * smallFont.getHeight() + 5 < screenHeight) {
			paintFourKindExample(graphics, (exampleLines[4] - listScroll) * mediumFont.getHeight());
		}
		if ((exampleLines[5] - listScroll) * mediumFont.getHeight() + 5 > 30
				&& (exampleLines[5] - listScroll) * smallFont.getHeight() + 5 < screenHeight) {
			paintFlushExample(graphics, (exampleLines[5] - listScroll) * mediumFont.getHeight());
		}
	}

	/**
	 * Ending text is wrapped and drawn at storyOffset every frame, scrolling up as updateEnding
	 * lowers it.
	 */
	public final void paintEnding(Graphics graphics) {
		String text = "经过大富翁们的努力，五处封印终于没有遭到死神的破坏。好神仙们也纷纷从死神的控制中清醒过来。死神见阴谋失败，只好带着他的手下们逃回了冥界，地球也重新恢复了平静.......";
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		drawWrappedText(graphics, text, smallFont, screenWidth - 10, "", storyOffset, 0);
	}

	/**
	 * Centres the win image on screen.
	 */
	public final void paintStageClear(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(winImage, (screenWidth - winImage.getWidth()) / 2, (screenHeight - winImage.getHeight()) / 2, 20);
	}

	/**
	 * Centres the lose image on screen.
	 */
	public final void paintGameOver(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(loseImage, (screenWidth - loseImage.getWidth()) / 2, (screenHeight - loseImage.getHeight()) / 2, 20);
	}

	/* 暂停菜单下面显示原来的界面 */
	public final void paintPausedBackground(Graphics graphics) {
		// Redraws the screen that was paused, chosen by returnState, so the pause menu appears
		// over it.
		if (returnState == 5) {
			paintMap(graphics);
			paintTowers(graphics);
			paintEnemies(graphics);
			paintHealthBars(graphics);
			paintTowerBullets(graphics);
			paintTimeStop(graphics);
			paintPointer(graphics);
			paintTowerInfo(graphics);
			paintStatusBar(graphics);
		}
		if (returnState == 4) {
			paintMap(graphics);
			paintTowers(graphics);
		}
		if (returnState == 3) {
			paintMap(graphics);
			paintTowers(graphics);
			paintCards(graphics);
		}
		if (returnState == 1) {
			paintMapSelect(graphics);
		}
	}

	/**
	 * Used by the main-menu help and the in-game help. The list is clipped 30 px above the bottom
	 * to leave room for the back label.
	 */
	public final void paintHelp(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		graphics.setClip(0, 0, screenWidth, screenHeight - 30);
		drawTextList(graphics, textLines, screenWidth - 10, screenHeight, smallFont);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawString("返回", 0, screenHeight, 36);
	}

	/**
	 * Builds the four pause items from rows of the menu word image: each one-row clip shows one
	 * source row, and the third item draws two rows into its clip. The arrow marks pauseCursor's
	 * row.
	 */
	public final void paintPauseMenu(Graphics graphics) {
		graphics.setClip(0, 0, labelX, labelY);
		int rowHeight = menuWordImage.getHeight() / 7;
		int left = (screenWidth - menuWordImage.getWidth()) / 2;
		// Centres a block four rows tall vertically on screen.
		int top = (screenHeight - menuWordImage.getHeight() * 4 / 7) / 2;
		graphics.drawImage(pauseImage, left - 20, top - (pauseImage.getHeight() - menuWordImage.getHeight() * 4 / 7) / 2, 20);
		graphics.drawImage(arrowRightImage, left, top + pauseCursor * rowHeight, 24);
		graphics.setClip(left, top, menuWordImage.getWidth(), rowHeight);
		graphics.drawImage(menuWordImage, left, top - 2 * rowHeight, 20);
		graphics.setClip(left, top + rowHeight, menuWordImage.getWidth(), rowHeight);
		graphics.drawImage(menuWordImage, left, top - 4 * rowHeight, 20);
		graphics.setClip(left, top + 2 * rowHeight, menuWordImage.getWidth(), rowHeight);
		graphics.drawImage(menuWordImage, left, top - rowHeight, 20);
		graphics.drawImage(menuWordImage, left, top - 2 * rowHeight, 20);
		graphics.setClip(left, top + 3 * rowHeight, menuWordImage.getWidth(), rowHeight);
		graphics.drawImage(menuWordImage, left, top - 3 * rowHeight, 20);
	}

	/**
	 * Story text is drawn at storyOffset with the bottom 30 px clipped for the skip label.
	 */
	public final void paintStory(Graphics graphics) {
		String text = "大富翁世界中的神仙们受到死神的控制，向地球发动了攻击。为了彻底占领地球，他们需要破坏守护地球的五处封印。钱夫人，孙小美，忍太郎等六位富翁为了粉碎死神的野心。纷纷联合起来，展开了一场“封印保卫战”";
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		graphics.setClip(0, 0, screenWidth, screenHeight - 30);
		drawWrappedText(graphics, text, smallFont, screenWidth - 10, "", storyOffset, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawString("跳过", 0, screenHeight, 36);
	}

	/**
	 * The money field is zero-padded to six digits, so 345 shows as 000345. Wave numbers are
	 * padded to two characters, and life uses a fixed x so its width does not move the label.
	 */
	public final void paintStatusBar(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(headerFrameImage, 0, 0, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.setFont(smallFont);
		String moneyText;
		if (money < 10) {
			moneyText = "00000" + money;
		} else if (money < 100) {
			moneyText = "0000" + money;
		} else if (money < 1000) {
			moneyText = "000" + money;
		} else if (money < 10000) {
			moneyText = "00" + money;
		} else if (money < 100000) {
			moneyText = "0" + money;
		} else {
			moneyText = "" + money;
		}
		graphics.drawString("金钱:" + moneyText, 5, 4, 20);
		String waveText;
		if (waveIndex < 9) {
			waveText = " " + (waveIndex + 1);
		} else {
			waveText = "" + (waveIndex + 1);
		}
		graphics.drawString("第" + waveText + "波 血:", 82, 4, 20);
		String lifeText;
		if (life < 10) {
			lifeText = " " + life;
		} else {
			lifeText = "" + life;
		}
		graphics.drawString(lifeText, 147, 4, 20);
	}

	/* 光标指向塔时显示射程和信息 */
	public final void paintTowerInfo(Graphics graphics) {
		// Draws the hovered tower's range circle with four tick marks, then an info box with
		// attack, speed label, element and type ability.
		if (towerHovered && selectedTower != null) {
			if (selectedTower.canBuild) {
				graphics.setColor(65280);
			} else {
				graphics.setColor(16711680);
			}
			// Adds half a 20×30 cell, so the circle is centred on the cell rather than at its
			// corner.
			int centerX = cursorX + map.offsetX + 10;
			int centerY = cursorY + map.offsetY + 15;
			int range = selectedTower.range;
			graphics.drawArc(centerX - range, centerY - range, 2 * range, 2 * range, 0, 360);
			graphics.drawLine(centerX - range - 10, centerY, centerX - range + 10, centerY);
			graphics.drawLine(centerX + range - 10, centerY, centerX + range + 10, centerY);
			graphics.drawLine(centerX, centerY - range - 10, centerX, centerY - range + 10);
			graphics.drawLine(centerX, centerY + range - 10, centerX, centerY + range + 10);
			graphics.drawImage(wordFrameImage, 0, screenHeight, 36);
			graphics.setColor(0);
			graphics.setFont(smallFont);
			int textTop = screenHeight - wordFrameImage.getHeight()
					+ (wordFrameImage.getHeight() - 2 * smallFont.getHeight()) / 2;
			graphics.drawString("攻击：" + selectedTower.attack, 5, textTop, 20);
			String speedText;
			// Type 4 is shown as fast and every other type as slow.
			if (selectedTower.type == 4) {
				speedText = "快";
			} else {
				speedText = "慢";
			}
			graphics.drawString("攻速：" + speedText, 70, textTop, 20);
			String[] elements = { "地", "火", "雷", "水" };
			graphics.setColor(0);
			graphics.drawString(elements[selectedTower.kind], screenWidth - 20, textTop, 20);
			graphics.setColor(0);
			// Indexed by tower type 0..5. Type 0 has no ability text.
			String[] abilities = { "", "附近友军攻击+30%",
					"杀十个敌人加1点耐久",
					"附近友军攻速+50%", "目标5秒内去血5%",
					"能同时攻击9个敌人" };
			graphics.drawString("" + abilities[selectedTower.type], 5, textTop + smallFont.getHeight(), 20);
		}
	}

	/**
	 * Hidden while a tower is carried. Anchor 33 (BOTTOM|HCENTER) puts the tip at the top centre
	 * of the pointer's cell.
	 */
	public final void paintPointer(Graphics graphics) {
		if (!movingTower) {
			graphics.drawImage(pointerImage, cursorX + map.offsetX + 10, cursorY + map.offsetY, 33);
		}
	}

	/**
	 * The time-stop effect is drawn at screen centre only while the stop lasts.
	 */
	public final void paintTimeStop(Graphics graphics) {
		if (timeStopped) {
			hitPlayer.draw(graphics, screenWidth / 2, screenHeight / 2);
		}
	}

	/**
	 * When every skill is maxed, only a message and the back label are shown.
	 */
	public final void paintSkillShop(Graphics graphics) {
		if (allSkillsLearned) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(5984839);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(headerFrameImage, 0, 0, 20);
			graphics.setFont(mediumFont);
			graphics.setColor(16776960);
			graphics.drawString("返回", 0, screenHeight, 36);
			graphics.drawString("恭喜您已经学会了全部技能！", 0, screenHeight / 2, 20);
			return;
		}
		paintSkillDetail(graphics);
	}

	/**
	 * Draws the selected skill's title between blinking arrows, its level text, price and current
	 * money. A warning appears when money is below the price.
	 */
	public final void paintSkillDetail(Graphics graphics) {
		blinkCounter++;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(5666559);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(headerFrameImage, 0, 0, 20);
		graphics.setFont(largeFont);
		graphics.setColor(16776960);
		graphics.drawString("返回", 0, screenHeight, 36);
		graphics.drawString("确定", screenWidth, screenHeight, 40);
		graphics.setColor(0);
		// Centres the title by assuming it is four wide CJK characters.
		graphics.drawString(upgradeTexts[skillCursor][0], screenWidth / 2 - largeFont.charWidth('中') * 2,
				(headerFrameImage.getHeight() - largeFont.getHeight()) / 2, 20);
		int arrowOffset = (blinkCounter %= 2) == 0 ? 5 : 6;
		graphics.drawImage(leftButtonImage, screenWidth / 2 - largeFont.charWidth('中') * 2 - leftButtonImage.getWidth() - arrowOffset,
				(headerFrameImage.getHeight() - leftButtonImage.getHeight()) / 2, 20);
		graphics.drawImage(rightButtonImage, screenWidth / 2 + largeFont.charWidth('中') * 2 + arrowOffset,
				(headerFrameImage.getHeight() - rightButtonImage.getHeight()) / 2, 20);
		graphics.setFont(smallFont);
		graphics.setColor(16776960);
		int top = headerFrameImage.getHeight();
		int textWidth = screenWidth - 40;
		// 各等级的说明文字，列 1+技能索引 为对应技能的效果
		String[][] levelTexts = { { "lv1,", "10%", "2", "阿土伯", "", "", "" },
				{ "lv2,", "20%", "4", "钱夫人", "", "", "" },
				{ "lv3,", "30%", "6", "沙龙巴", "", "", "" }, { "lv4,", "40%", "8", "", "", "", "" },
				{ "lv5,", "50%", "10", "", "", "", "" } };
		// Skills 3..5 have a single level, so their text takes no level prefix. Column 1 +
		// skillCursor of the level table holds the value for the level being bought.
		if (skillCursor > 2) {
			drawWrappedText(graphics, upgradeTexts[skillCursor][1] + levelTexts[skillLevels[skillCursor][0]][1 + skillCursor],
					smallFont, textWidth, " ", top, 0);
		} else {
			drawWrappedText(graphics,
					levelTexts[skillLevels[skillCursor][0]][0] + upgradeTexts[skillCursor][1]
							+ levelTexts[skillLevels[skillCursor][0]][1 + skillCursor], smallFont, textWidth, " ", top, 0);
		}
		// The price read here uses the same level + 2 index that updateSkillSelect charges.
		graphics.drawString("需要金钱：" + skillLevels[skillCursor][skillLevels[skillCursor][0] + 2], 5,
				screenHeight - smallFont.getHeight() * 4 + 10, 20);
		graphics.drawString("现有金钱：" + money, 5, screenHeight - smallFont.getHeight() * 3 + 10, 20);
		if (money < skillLevels[skillCursor][skillLevels[skillCursor][0] + 2]) {
			graphics.setColor(16711680);
			graphics.drawString("当前金钱不够", 5, screenHeight - smallFont.getHeight() * 5 + 10, 20);
		}
	}

	/* 把文字按宽度拆成多行后绘制；lineCount 为0时全部绘制，否则从 textScrollY 行开始绘制 lineCount 行 */
	public final void drawWrappedText(Graphics graphics, String text, Font font, int width, String breakChars, int top,
			int lineCount) {
		// Wraps and draws in one pass: every call rebuilds the line list from the text, so the
		// cost grows with text length each frame.
		linesPerPage = lineCount;
		graphics.setFont(font);
		Vector lines = new Vector();
		// 段首缩进
		StringBuffer indent = new StringBuffer(" ");
		// The paragraph indent is as many spaces as it takes to be at least as wide as two CJK
		// characters.
		int indentLength = 1;
		while (font.stringWidth(indent.toString()) < font.stringWidth("一一")) {
			indent.append(" ");
			indentLength++;
		}
		String rest = indent.toString() + text;
		// The search for each line's end starts from the previous line's length, so uniform text
		// needs only a few width checks per line.
		int guess = 1;
		try {
			while (!rest.equals("")) {
				int end = rest.indexOf("\n");
				// An explicit newline is used only if the text before it fits. A wider line falls
				// back to the width search.
				if (end > 0 && font.stringWidth(rest.substring(0, end - 1)) >= width) {
					end = -1;
				}
				findBreak: {
					if (end == -1) {
						if (guess > rest.length()) {
							end = rest.length();
						} else {
							end = guess;
							// Steps the end one character at a time toward the longest prefix that
							// fits, down if the guess is too wide and up if more fits. Example:
							// width 166 with a guess of 10 grows the line while each added
							// character still fits.
							int step = font.stringWidth(rest.substring(0, end)) > width ? -1 : 1;
							if (end < rest.length()) {
								while ((font.stringWidth(rest.substring(0, end)) > width
										|| font.stringWidth(rest.substring(0, end + 1)) <= width)
										&& (end += step) != rest.length()) {
								}
							}
						}
						// With break characters given, the end moves back to just after the last
						// break character. If there is none, the width-fitted end is kept.
						if (!breakChars.equals("")) {
							int fitEnd = end;
							if (end < rest.length()) {
								do {
									if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
										break findBreak;
									}
								} while (--end != 0);
								end = fitEnd;
							}
						}
					}
				}
				// A line that starts with the full indent takes its next guess from its length
				// without the indent.
				if (rest.length() >= indentLength && rest.substring(0, indentLength).equals(indent.toString())) {
					guess = end - indentLength + 2;
				} else {
					guess = end;
				}
				String line = rest.substring(0, end);
				// A tab centres the line: the tab is removed, the text trimmed, and spaces added
				// until they cover half the leftover width.
				int tabIndex = line.indexOf("\t");
				if (tabIndex >= 0) {// 含制表符的行居中
					String centered = (line.substring(0, tabIndex) + line.substring(tabIndex + 1)).trim();
					int padWidth = width - font.stringWidth(centered) >> 1;
					StringBuffer padding = new StringBuffer(" ");
					while (font.stringWidth(padding.toString()) < padWidth) {
						padding.append(" ");
					}
					line = padding.toString() + centered;
				}
				lines.addElement(line);
				if (end == rest.length()) {
					rest = "";
					continue;
				}
				rest = rest.substring(end);
				// After a newline the next paragraph starts with the indent minus one space.
				if (rest.substring(0, 1).equals("\n")) {
					String afterBreak = rest.substring(1);
					rest = indent.toString().substring(1) + afterBreak;
				}
			}
			// lineCount 0 draws every line from top. Otherwise it draws lineCount lines starting
			// at textScrollY.
			if (lineCount == 0) {
				for (int i = 0; i < lines.size(); i++) {
					graphics.drawString((String) lines.elementAt(i), screenWidth - width >> 1, top + font.getHeight() * i, 20);
				}
			} else {
				for (int i = textScrollY; i < textScrollY + lineCount; i++) {
					if (i < lines.size()) {
						graphics.drawString((String) lines.elementAt(i), screenWidth - width >> 1,
								top + font.getHeight() * (i - textScrollY), 20);
					}
				}
				// In the tutorial dialog state, paging past the last line starts the next demo
				// step.
				if (state == 7 && textScrollY > lines.size() - 1) {
					tutorialStep++;
					dialogActive = true;
					textScrollY = 0;
				}
			}
		} catch (Exception e) {
			System.out.println("getSubsection:" + e);
		}
	}

	/* 上下键翻页 */
	public final void scrollList(int key, int lineTotal) {
		// Pages only after drawTextList has found the text too long for one screen. Up goes back a
		// page if a full page lies behind. Down goes on while listScroll < lineTotal -
		// listPageSize. Example: 30 lines with 9 per page stops at 27.
		if (!listScrollable) {
			return;
		}
		switch (key) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (listScroll >= listPageSize) {
				listScroll -= listPageSize;
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			if (listScroll < lineTotal - listPageSize) {
				listScroll += listPageSize;
			}
			break;
		}
		setKeyState(0);
	}

	public final void drawTextList(Graphics graphics, Vector lines, int width, int height, Font font) {
		int lineHeight = font.getHeight();
		int top = 5;
		int listBottom = height - lineHeight - 1;
		// Example: height 208 and line height 16 give listBottom 191 and 191 / 16 - 2 = 9 lines
		// per page.
		listPageSize = listBottom / lineHeight - 2;
		if (graphics.getFont() != font) {
			graphics.setFont(font);
		}
		graphics.setClip(0, 0, width, height);
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(16777215);
		// Text taller than the area gets arrows in the bottom strip: an up arrow unless at the
		// top, and a down arrow while more lines remain.
		if (lineHeight * lines.size() > listBottom) {
			// 内容超出一屏时画上下翻页箭头
			listScrollable = true;
			graphics.setClip(0, listBottom, width, lineHeight + 1);
			int arrowHeight = height - listBottom - 4 >> 1;
			if (listScroll != 0) {
				graphics.fillTriangle(width >> 1, listBottom + 1, (width >> 1) - 5, listBottom + 1 + arrowHeight,
						(width >> 1) + 5, listBottom + 1 + arrowHeight);
			}
			if (listScroll < lines.size() - listPageSize) {
				graphics.fillTriangle(width >> 1, height - 2, (width >> 1) - 5, height - 2 - arrowHeight,
						(width >> 1) + 5, height - 2 - arrowHeight);
			}
		} else {
			// Short text is centred vertically in the list area instead of starting at 5.
			top = listBottom - lineHeight * lines.size() >> 1;
		}
		graphics.setClip(0, 0, width, listBottom);
		for (int i = listScroll; i < lines.size(); i++) {
			graphics.drawString((String) lines.elementAt(i), 5, top + lineHeight * (i - listScroll), 20);
		}
	}

	/* 把文字按宽度拆成多行 */
	public final Vector wrapText(String text, Font font, int width, String breakChars) {
		// Wraps text with the same line-end search as drawWrappedText but returns the lines
		// instead of drawing them. Callers wrap once when a screen opens and keep the result.
		Vector lines = new Vector();
		StringBuffer indent = new StringBuffer(" ");
		int indentLength = 1;
		while (font.stringWidth(indent.toString()) < font.stringWidth("")) {
			indent.append(" ");
			indentLength++;
		}
		String rest = indent.toString() + text;
		int guess = 1;
		try {
			while (!rest.equals("")) {
				int end = rest.indexOf("\n");
				if (end > 0 && font.stringWidth(rest.substring(0, end - 1)) >= width) {
					end = -1;
				}
				findBreak: {
					if (end == -1) {
						if (guess > rest.length()) {
							end = rest.length();
						} else {
							end = guess;
							int step = font.stringWidth(rest.substring(0, end)) > width ? -1 : 1;
							if (end < rest.length()) {
								while ((font.stringWidth(rest.substring(0, end)) > width
										|| font.stringWidth(rest.substring(0, end + 1)) <= width)
										&& (end += step) != rest.length()) {
								}
							}
						}
						if (!breakChars.equals("")) {
							int fitEnd = end;
							if (end < rest.length()) {
								do {
									if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
										break findBreak;
									}
								} while (--end != 0);
								end = fitEnd;
							}
						}
					}
				}
				if (rest.length() >= indentLength && rest.substring(0, indentLength).equals(indent.toString())) {
					guess = end - indentLength + 2;
				} else {
					guess = end;
				}
				String line = rest.substring(0, end);
				int tabIndex = line.indexOf("\t");
				if (tabIndex >= 0) {
					String centered = (line.substring(0, tabIndex) + line.substring(tabIndex + 1)).trim();
					int padWidth = width - font.stringWidth(centered) >> 1;
					StringBuffer padding = new StringBuffer(" ");
					while (font.stringWidth(padding.toString()) < padWidth) {
						padding.append(" ");
					}
					line = padding.toString() + centered;
				}
				lines.addElement(line);
				if (end == rest.length()) {
					rest = "";
					continue;
				}
				rest = rest.substring(end);
				if (rest.substring(0, 1).equals("\n")) {
					String afterBreak = rest.substring(1);
					rest = indent.toString().substring(1) + afterBreak;
				}
			}
		} catch (Exception e) {
			System.out.println("getSubsection:" + e);
		}
		return lines;
	}

	public final void paintMapSelect(Graphics graphics) {
		// Positions of the five map icons in stage order, followed by the shop in slot 5.
		int[] iconX = { 40, screenWidth - 20, 40, screenWidth / 2, screenWidth / 2, screenWidth - 20 };
		int[] iconY = { screenHeight - 30, screenHeight - 30, 50, 120, 40, 50 };
		Image[] icons = { seaImage, forestImage, mountainImage, skyImage, desertImage, shopImage };
		graphics.drawImage(splashBackgroundImage, 0, 0, 20);
		for (int i = 0; i < stageUnlocks.length; i++) {
			if (stageUnlocks[i] != -1) {
				graphics.drawImage(icons[i], iconX[i], iconY[i], 3);
			}
		}
		// The marker is drawn 20 px above the icon under the cursor.
		graphics.drawImage(starIconImage, iconX[mapCursor], iconY[mapCursor] - 20, 3);
		graphics.setColor(0);
		graphics.setFont(smallFont);
		// Only the shop slot holds 5, so every other slot gets its map name.
		if (stageUnlocks[mapCursor] != 5) {
			graphics.drawString((new String[] { "海底", "丛林", "山地", "天空", "沙漠" })[mapCursor],
					iconX[mapCursor] - 10, iconY[mapCursor] - 40, 20);
			return;
		}
		graphics.drawString("商店", iconX[mapCursor] - 10, iconY[mapCursor] - 40, 20);
	}

	/**
	 * Same loading layout, shown while loadStage runs.
	 */
	public final void paintStageLoading(Graphics graphics) {
		graphics.setClip(0, 0, labelX, labelY);
		graphics.setColor(0);
		graphics.fillRect(0, 0, labelX, labelY);
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		drawWrappedText(graphics, tipTexts[tipIndex], smallFont, screenWidth - 10, "", screenHeight / 2, 0);
		String[] dots = { "", ".", "..", "..." };
		loadingDots++;
		if (loadingDots == 4) {
			loadingDots = 0;
		}
		graphics.drawString("载入中" + dots[loadingDots], screenWidth - 80, screenHeight, 36);
	}

	/* 组合规则示例：一对 */
	public final void paintPairExample(Graphics graphics, int bottom) {
		// Pair example: numbers 0,1,1,2,3 from the rule cards, all attribute 0 except one
		// attribute-1 card.
		Point[] cards = new Point[5];
		cards[0] = elementSlots[0];
		cards[1] = elementSlots[1];
		cards[2] = elementSlots[5];
		cards[3] = elementSlots[2];
		cards[4] = elementSlots[3];
		for (int i = 0; i < 5; i++) {
			int attributeOffset = 0;
			if (cards[i] != null) {
				switch (cards[i].attribute) {
				case 0:
					// The element image is a strip of five equal columns. Attributes map to
					// columns 2, 0, 3 and 1, and column 4 is the highlight that paintCards draws
					// over marked cards.
					attributeOffset = 2 * elementImage.getWidth() / 5;
					break;
				case 1:
					attributeOffset = 0 * elementImage.getWidth() / 5;
					break;
				case 2:
					attributeOffset = 3 * elementImage.getWidth() / 5;
					break;
				case 3:
					attributeOffset = 1 * elementImage.getWidth() / 5;
					break;
				}
				// The number strip has five equal cells, and the card's number picks the cell.
				int numberOffset = cards[i].number * numberStripImage.getWidth() / 5;
				// Slot width is one fifth of the space left of the replace button. Example: 176 px
				// screen and 36 px button give 28 px slots, so card i starts at i * 28 + 3.
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3, bottom - bottomFrameImage.getHeight(),
						elementImage.getWidth() / 5, bottomFrameImage.getHeight());
				graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - attributeOffset,
						bottom - bottomFrameImage.getHeight() + 3, 20);
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10, bottom - bottomFrameImage.getHeight() + 8, 9, 15);
				graphics.drawImage(numberStripImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10 - numberOffset,
						bottom - bottomFrameImage.getHeight() + 8, 20);
			}
		}
	}

	/* 组合规则示例：两对 */
	public final void paintTwoPairsExample(Graphics graphics, int bottom) {
		// Two-pairs example: numbers 0,1,1,2,2.
		Point[] cards = new Point[5];
		cards[0] = elementSlots[0];
		cards[1] = elementSlots[1];
		cards[2] = elementSlots[5];
		cards[3] = elementSlots[2];
		cards[4] = elementSlots[6];
		for (int i = 0; i < 5; i++) {
			int attributeOffset = 0;
			if (cards[i] != null) {
				switch (cards[i].attribute) {
				case 0:
					attributeOffset = 2 * elementImage.getWidth() / 5;
					break;
				case 1:
					attributeOffset = 0 * elementImage.getWidth() / 5;
					break;
				case 2:
					attributeOffset = 3 * elementImage.getWidth() / 5;
					break;
				case 3:
					attributeOffset = 1 * elementImage.getWidth() / 5;
					break;
				}
				int numberOffset = cards[i].number * numberStripImage.getWidth() / 5;
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3, bottom - bottomFrameImage.getHeight(),
						elementImage.getWidth() / 5, bottomFrameImage.getHeight());
				graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - attributeOffset,
						bottom - bottomFrameImage.getHeight() + 3, 20);
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10, bottom - bottomFrameImage.getHeight() + 8, 9, 15);
				graphics.drawImage(numberStripImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10 - numberOffset,
						bottom - bottomFrameImage.getHeight() + 8, 20);
			}
		}
	}

	/* 组合规则示例：三张相同 */
	public final void paintThreeKindExample(Graphics graphics, int bottom) {
		// Three-of-a-kind example: numbers 0,1,2,2,2.
		Point[] cards = new Point[5];
		cards[0] = elementSlots[0];
		cards[1] = elementSlots[1];
		cards[2] = elementSlots[2];
		cards[3] = elementSlots[6];
		cards[4] = elementSlots[7];
		for (int i = 0; i < 5; i++) {
			int attributeOffset = 0;
			if (cards[i] != null) {
				switch (cards[i].attribute) {
				case 0:
					attributeOffset = 2 * elementImage.getWidth() / 5;
					break;
				case 1:
					attributeOffset = 0 * elementImage.getWidth() / 5;
					break;
				case 2:
					attributeOffset = 3 * elementImage.getWidth() / 5;
					break;
				case 3:
					attributeOffset = 1 * elementImage.getWidth() / 5;
					break;
				}
				int numberOffset = cards[i].number * numberStripImage.getWidth() / 5;
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3, bottom - bottomFrameImage.getHeight(),
						elementImage.getWidth() / 5, bottomFrameImage.getHeight());
				graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - attributeOffset,
						bottom - bottomFrameImage.getHeight() + 3, 20);
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10, bottom - bottomFrameImage.getHeight() + 8, 9, 15);
				graphics.drawImage(numberStripImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10 - numberOffset,
						bottom - bottomFrameImage.getHeight() + 8, 20);
			}
		}
	}

	/* 组合规则示例：三张相同加一对 */
	public final void paintFullHouseExample(Graphics graphics, int bottom) {
		// Example for three plus a pair: numbers 1,1,2,2,2.
		Point[] cards = new Point[5];
		cards[0] = elementSlots[1];
		cards[1] = elementSlots[5];
		cards[2] = elementSlots[2];
		cards[3] = elementSlots[6];
		cards[4] = elementSlots[7];
		for (int i = 0; i < 5; i++) {
			int attributeOffset = 0;
			if (cards[i] != null) {
				switch (cards[i].attribute) {
				case 0:
					attributeOffset = 2 * elementImage.getWidth() / 5;
					break;
				case 1:
					attributeOffset = 0 * elementImage.getWidth() / 5;
					break;
				case 2:
					attributeOffset = 3 * elementImage.getWidth() / 5;
					break;
				case 3:
					attributeOffset = 1 * elementImage.getWidth() / 5;
					break;
				}
				int numberOffset = cards[i].number * numberStripImage.getWidth() / 5;
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3, bottom - bottomFrameImage.getHeight(),
						elementImage.getWidth() / 5, bottomFrameImage.getHeight());
				graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - attributeOffset,
						bottom - bottomFrameImage.getHeight() + 3, 20);
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10, bottom - bottomFrameImage.getHeight() + 8, 9, 15);
				graphics.drawImage(numberStripImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10 - numberOffset,
						bottom - bottomFrameImage.getHeight() + 8, 20);
			}
		}
	}

	/* 组合规则示例：四张相同 */
	public final void paintFourKindExample(Graphics graphics, int bottom) {
		// Four-of-a-kind example: numbers 2,2,2,2,4.
		Point[] cards = new Point[5];
		cards[0] = elementSlots[2];
		cards[1] = elementSlots[6];
		cards[2] = elementSlots[7];
		cards[3] = elementSlots[8];
		cards[4] = elementSlots[4];
		for (int i = 0; i < 5; i++) {
			int attributeOffset = 0;
			if (cards[i] != null) {
				switch (cards[i].attribute) {
				case 0:
					attributeOffset = 2 * elementImage.getWidth() / 5;
					break;
				case 1:
					attributeOffset = 0 * elementImage.getWidth() / 5;
					break;
				case 2:
					attributeOffset = 3 * elementImage.getWidth() / 5;
					break;
				case 3:
					attributeOffset = 1 * elementImage.getWidth() / 5;
					break;
				}
				int numberOffset = cards[i].number * numberStripImage.getWidth() / 5;
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3, bottom - bottomFrameImage.getHeight(),
						elementImage.getWidth() / 5, bottomFrameImage.getHeight());
				graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - attributeOffset,
						bottom - bottomFrameImage.getHeight() + 3, 20);
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10, bottom - bottomFrameImage.getHeight() + 8, 9, 15);
				graphics.drawImage(numberStripImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10 - numberOffset,
						bottom - bottomFrameImage.getHeight() + 8, 20);
			}
		}
	}

	/* 组合规则示例：同属性五张不同编号 */
	public final void paintFlushExample(Graphics graphics, int bottom) {
		// Example of one attribute across five numbers: numbers 0..4, all attribute 0.
		Point[] cards = new Point[5];
		cards[0] = elementSlots[0];
		cards[1] = elementSlots[1];
		cards[2] = elementSlots[2];
		cards[3] = elementSlots[3];
		cards[4] = elementSlots[4];
		for (int i = 0; i < 5; i++) {
			int attributeOffset = 0;
			if (cards[i] != null) {
				switch (cards[i].attribute) {
				case 0:
					attributeOffset = 2 * elementImage.getWidth() / 5;
					break;
				case 1:
					attributeOffset = 0 * elementImage.getWidth() / 5;
					break;
				case 2:
					attributeOffset = 3 * elementImage.getWidth() / 5;
					break;
				case 3:
					attributeOffset = 1 * elementImage.getWidth() / 5;
					break;
				}
				int numberOffset = cards[i].number * numberStripImage.getWidth() / 5;
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3, bottom - bottomFrameImage.getHeight(),
						elementImage.getWidth() / 5, bottomFrameImage.getHeight());
				graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - attributeOffset,
						bottom - bottomFrameImage.getHeight() + 3, 20);
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10, bottom - bottomFrameImage.getHeight() + 8, 9, 15);
				graphics.drawImage(numberStripImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10 - numberOffset,
						bottom - bottomFrameImage.getHeight() + 8, 20);
			}
		}
	}

	/* 底部手牌和替换按钮 */
	public final void paintCards(Graphics graphics) {
		// Draws the hand over the bottom frame. The cursor and replace button appear only while
		// replaces remain, and the scrolling build text appears once the tower exists.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(bottomFrameImage, 0, screenHeight, 36);
		for (int i = 0; i < 5; i++) {
			int attributeOffset = 0;
			if (handCards[i] != null) {
				switch (handCards[i].attribute) {
				case 0:
					attributeOffset = 2 * elementImage.getWidth() / 5;
					break;
				case 1:
					attributeOffset = 0 * elementImage.getWidth() / 5;
					break;
				case 2:
					attributeOffset = 3 * elementImage.getWidth() / 5;
					break;
				case 3:
					attributeOffset = 1 * elementImage.getWidth() / 5;
					break;
				}
				int numberOffset = handCards[i].number * numberStripImage.getWidth() / 5;
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3, screenHeight - bottomFrameImage.getHeight(),
						elementImage.getWidth() / 5, bottomFrameImage.getHeight());
				graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - attributeOffset,
						screenHeight - bottomFrameImage.getHeight() + 3, 20);
				if (handCards[i].marked) {// 选中的卡片加亮
					// Overlays the highlight column (column 4) on marked cards.
					graphics.drawImage(elementImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 3 - 4 * elementImage.getWidth() / 5,
							screenHeight - bottomFrameImage.getHeight() + 3, 20);
				}
				graphics.setClip(i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10, screenHeight - bottomFrameImage.getHeight() + 8, 9, 15);
				graphics.drawImage(numberStripImage, i * ((screenWidth - replaceButtonImage.getWidth()) / 5) + 10 - numberOffset,
						screenHeight - bottomFrameImage.getHeight() + 8, 20);
			}
		}
		graphics.setClip(5 * ((screenWidth - replaceButtonImage.getWidth()) / 5), screenHeight - bottomFrameImage.getHeight(), screenWidth,
				bottomFrameImage.getHeight());
		// When replaceCount reaches replaceLimit the cursor and button are hidden, which marks the
		// hand as finished.
		if (replaceCount < replaceLimit) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(cursorImage, cardCursor * ((screenWidth - replaceButtonImage.getWidth()) / 5)
					+ ((screenWidth - replaceButtonImage.getWidth()) / 10 - cursorImage.getWidth() / 2),
					screenHeight - bottomFrameImage.getHeight() - cursorImage.getHeight(), 20);
			graphics.drawImage(replaceButtonImage, screenWidth, screenHeight - 2, 40);
		}
		// Reads the attribute counts left by the last evaluation in updateBuildPhase to name the
		// built tower.
		if (buildPhase == 3) {
			String[] towerNames = { "忍太郎", "孙小美", "巴克力", "阿土伯", "钱夫人", "沙龙巴斯" };
			String[] elements = { "地", "火", "雷", "水" };
			paintMarquee(graphics,
					"生成" + elements[getDominantAttribute()] + "元素" + towerNames[towers[currentTowerIndex].type]);
		}
		paintCardHint(graphics);
	}

	/* 顶部显示所选卡片的属性说明 */
	public final void paintCardHint(Graphics graphics) {
		// Shows the selected card's attribute hint, or the replace hint when the cursor is on the
		// button. A slot emptied by a replace shows nothing.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(headerFrameImage, 0, 0, 20);
		graphics.setFont(smallFont);
		graphics.setColor(0);
		if (cardCursor < 5) {
			if (handCards[cardCursor] != null) {
				graphics.drawString(elementHints[handCards[cardCursor].attribute], 5, 4, 20);
			}
		} else {
			graphics.drawString(elementHints[4], 5, 4, 20);
		}
	}

	/* 横向滚动的提示文字 */
	public final void paintMarquee(Graphics graphics, String text) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(16711680);
		marqueeOffset -= 5;
		// The offset starts at screenWidth and falls by 5 per frame. Once it reaches -screenWidth
		// it moves one screen width right. Example: a 176 px width wraps from -179 to -3. The
		// second copy drawn one screen width to the right fills the gap.
		if (marqueeOffset <= -screenWidth) {
			marqueeOffset += screenWidth;
		}
		graphics.drawString(text, marqueeOffset, screenHeight / 2, 20);
		graphics.drawString(text, marqueeOffset + screenWidth, screenHeight / 2, 20);
	}

	/**
	 * Every slot up to currentTowerIndex must hold a tower. Bullets draw in screen space by adding
	 * the map offset.
	 */
	public final void paintTowerBullets(Graphics graphics) {
		for (int i = 0; i < currentTowerIndex + 1; i++) {
			towers[i].drawBullets(graphics, map.offsetX, map.offsetY);
		}
	}

	/**
	 * Null slots are skipped here. A carried tower is drawn again through drawIdle so it shows
	 * while being moved.
	 */
	public final void paintTowers(Graphics graphics) {
		for (int i = 0; i < currentTowerIndex + 1; i++) {
			if (towers[i] != null) {
				towers[i].draw(graphics);
			}
		}
		if (selectedTower != null && selectedTower.state == 0) {
			selectedTower.drawIdle(graphics);
		}
	}

	/**
	 * Living enemies draw poison, then their walk frame, then the tint. Dead ones draw their death
	 * animation 10 px higher.
	 */
	public final void paintEnemies(Graphics graphics) {
		for (int i = 0; i < enemyCount; i++) {
			if (activeEnemies[i] != null) {
				if (!activeEnemies[i].dead) {
					if (activeEnemies[i].poisonState == 1) {
						poisonPlayer.draw(graphics, activeEnemies[i].posX + map.offsetX, activeEnemies[i].posY + map.offsetY);
						poisonPlayer.update();
					}
					activeEnemies[i].walkAnim.draw(graphics, activeEnemies[i].posX + map.offsetX, activeEnemies[i].posY + map.offsetY);
					if (activeEnemies[i].tinted) {
						graphics.drawImage(tintImage, activeEnemies[i].posX + map.offsetX, activeEnemies[i].posY + map.offsetY, 33);
					}
				} else {
					activeEnemies[i].deathAnim.draw(graphics, activeEnemies[i].posX + map.offsetX,
							activeEnemies[i].posY + map.offsetY - 10);
				}
			}
		}
	}

	/**
	 * Bars are skipped for dead enemies and when the 0 key has hidden them.
	 */
	public final void paintHealthBars(Graphics graphics) {
		for (int i = 0; i < enemyCount; i++) {
			if (activeEnemies[i] != null && !activeEnemies[i].dead && healthBarVisible) {
				paintHealthBar(graphics, activeEnemies[i]);
			}
		}
	}

	/**
	 * A 20 px red bar under a green bar of width hp * 20 / maxHp. Example: hp 750 of 1000 shows 15
	 * px of green.
	 */
	public final void paintHealthBar(Graphics graphics, Enemy enemy) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(255, 0, 0);
		graphics.fillRect(enemy.posX + map.offsetX - 10, enemy.posY + map.offsetY - 25, 20, 3);
		graphics.setColor(0, 255, 0);
		graphics.fillRect(enemy.posX + map.offsetX - 10, enemy.posY + map.offsetY - 25, enemy.hp * 20 / enemy.maxHp, 3);
	}

	/**
	 * Draws the map at its current scroll offset.
	 */
	public final void paintMap(Graphics graphics) {
		map.drawMap(graphics, map.offsetX, map.offsetY);
	}

	/* 保存地图开放情况、技能等级和金钱 */
	public final void saveProgress() {
		RecordStore store = null;
		try {
			// A store that already has records is deleted and recreated, so it always holds one
			// record with id 1, the id loadProgress reads.
			if ((store = RecordStore.openRecordStore("zszz_rms", true)).getNumRecords() != 0) {
				store.closeRecordStore();
				RecordStore.deleteRecordStore("zszz_rms");
				store = RecordStore.openRecordStore("zszz_rms", true);
			}
			byte[] skills = { (byte) skillLevels[0][0], (byte) skillLevels[1][0], (byte) skillLevels[2][0],
					(byte) skillLevels[3][0], (byte) skillLevels[4][0], (byte) skillLevels[5][0] };
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Thirteen ints: six map-unlock values, six skill levels and money, 52 bytes in all.
			// loadProgress reads them in the same order.
			for (int i = 0; i < stageUnlocks.length; i++) {
				out.writeInt(stageUnlocks[i]);
			}
			for (int i = 0; i < skills.length; i++) {
				out.writeInt(skills[i]);
			}
			out.writeInt(money);
			bytes.close();
			out.close();
			byte[] data = bytes.toByteArray();
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			System.out.println("sava rms error---1");
			e.printStackTrace();
		} finally {
			try {
				// The store is closed in every case, with any exception from closing only printed.
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the single saved record back into unlocks, skill levels and money. If the store is
	 * missing or the record cannot be read, fields not yet read keep their current values, and the
	 * exception from closing a store that was never opened is ignored.
	 */
	public final void loadProgress() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("zszz_rms", false);
			byte[] record = store.getRecord(1);
			System.out.println("duqule");
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			for (int i = 0; i < stageUnlocks.length; i++) {
				// Values were written as ints and are narrowed back to bytes for the unlock array.
				stageUnlocks[i] = (byte) in.readInt();
				System.out.println("stageNo_point[1111" + i + "] = " + stageUnlocks[i]);
			}
			for (int i = 0; i < 6; i++) {
				skillLevels[i][0] = in.readInt();
				System.out.println("skill_sort[" + i + "] = " + skillLevels[i][0]);
			}
			money = in.readInt();
			in.close();
			System.out.println("curr_xinyang = " + money);
		} catch (Exception e) {
			System.out.println("mei you ji lu");
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public final void onPrepare() {
		// Copies the current key into keyCode2, the field every update handler reads.
		keyCode2 = getKeyMagnitude();
	}

	public final void onStop() {
		// Stopping the loop ends the MIDlet through its shared instance.
		Main.instance.notifyDestroyed();
	}

	public final void showNotify() {
		// Restores the stored music volume when the canvas comes back into view.
		super.showNotify();
		playMusic();
	}

	public final void hideNotify() {
		super.hideNotify();
		// Mutes music while the canvas is hidden, without changing the stored volume.
		stopMusic();
	}

	public final void showCanvas() {
		// Makes this canvas the current screen, then starts the frame loop.
		display.setCurrent(this);
		startLoop();
	}
}
