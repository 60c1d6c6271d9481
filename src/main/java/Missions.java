/**
 * Builds the level data for each numbered mission and hands it to a BattleScreen. runMission picks
 * one builder by number, and each builder fills a SpawnInfo array with positions, rotations and
 * numeric settings, writes two strings, and ends with a single setupLevel call on the screen it
 * was given. Nothing is kept between calls except the static rotation arrays, which every builder
 * passes by reference.
 */
public final class Missions
{

	// rotation: angle in degrees followed by the axis
	private static final float r0[] =
	{ 0, 0, 1, 0 };
	/**
	 * The axis 0,1,0 is the y axis, so every rotation here turns about y. The arrays are final
	 * references, but their elements can still be written, and every builder hands the same
	 * instances to SpawnInfo.
	 */
	private static final float r90[] =
	{ 90, 0, 1, 0 };
	private static final float r180[] =
	{ 180, 0, 1, 0 };
	private static final float r270[] =
	{ 270, 0, 1, 0 };
	private static final float r135[] =
	{ 135, 0, 1, 0 };

	/**
	 * Returns true after running the builder for missions 1 through 7. Any other number, including
	 * zero or a negative one, returns false and leaves gs untouched. gs is not checked, so a null
	 * screen with a valid number throws when setupLevel is reached.
	 */
	public static boolean runMission(int mission, BattleScreen gs)
	{
		boolean result = true;
		// Case order does not matter, and each case ends in break, so exactly one builder runs.
		switch (mission)
		{
			case 7:
				buildMission7(gs);
				break;
			case 6:
				buildMission6(gs);
				break;
			case 5:
				buildMission5(gs);
				break;
			case 4:
				buildMission4(gs);
				break;
			case 3:
				buildMission3(gs);
				break;
			case 2:
				buildMission2(gs);
				break;
			case 1:
				buildMission1(gs);
				break;
			default:
				result = false;
		}
		return result;
	}

	private static void buildMission1(BattleScreen gs)
	{
		// The array length matches the entries filled below, so setupLevel receives no null slots.
		// The same holds in every builder here.
		SpawnInfo spawn[] = new SpawnInfo[4];
		float p1[] =
		{ -270, 8.5f, -300 };
		float p2[] =
		{ -320, 8.5f, -320 };
		float p3[] =
		{ -320, 8.5f, -290 };
		float p4[] =
		{ -380, 8.5f, -300 };
		// Array index, not point name, sets the order: index 0 takes p4 and is the only entry here
		// whose fifth argument is 2 rather than 1.
		spawn[0] = new SpawnInfo(11, p4, r270, -0.5f, 2, 2, 1, 0, -1);
		spawn[1] = new SpawnInfo(11, p2, r270, -0.5f, 1, 2, 1, 0, -1);
		spawn[2] = new SpawnInfo(11, p3, r270, -0.5f, 1, 2, 1, 0, -1);
		spawn[3] = new SpawnInfo(11, p1, r270, -0.5f, 1, 2, 1, 0, -1);

		String text = "01 Сентября. 1939\n\n" +
				"Рулевому U30. Мы - в состоянии войны с Великобританией. "
				+ "Пробуйте стрелять все грузовые суда прежде, чем они - выйдут из поля зрения. "
				+ "Они не ожидают, что мы тут, таким образом это не должно "
				+ "быть слишком трудно. Однако, некоторые лодки имеют тяжелую броню..";
		String endOfGame = "Вы пережили вашу первую миссию. Вы - хороший Ученик...";

		// setupLevel is the last step, so the spawn array and both strings must be complete before
		// this call.
		gs.setupLevel("/images/sky2.png", spawn, 20, 8000, 0, false, 540, 1, text, endOfGame, 10, 2500);
	}

	private static void buildMission2(BattleScreen gs)
	{
		SpawnInfo spawn[] = new SpawnInfo[3];
		float p1[] =
		{ 100, 10.5f, -380 };
		float p2[] =
		{ 100, 5.5f, -300 };
		float p3[] =
		{ 200, 8.5f, -300 };

		// Each entry has a different first argument (11, 13, 12) and its own point, and only the
		// first has 99 as its last argument.
		spawn[0] = new SpawnInfo(11, p3, r90, -0.5f, 3, 2, 1, 0, 99);
		spawn[1] = new SpawnInfo(13, p2, r90, -1f, 1, 1, 0, 0, -1);
		spawn[2] = new SpawnInfo(12, p1, r90, -1f, 1, 0, 0, 0, -1);

		// The text ends with a tab, carriage return, newline and spaces, and the literal passes
		// them along unchanged.
		String text = "06 Сентября. 1939\n\n" + "Рулевому U30. Конвой определен вокруг Ирландии. "
				+ "Стреляйте в танкер, но избегайте"
				+ "попадания в немецкое судно. На экране радара танкер красный, "
				+ "и наше судно является синим... \t\r\n   ";

		gs.setupLevel("/images/sky8.png", spawn, 10, 10000, 0, false, 160, 1, text, "Хорошая работа. "
				+ "Вы теперь продвинуты на Лейтенанта..", 3, 2500);
	}

	private static void buildMission3(BattleScreen gs)
	{
		SpawnInfo spawn[] = new SpawnInfo[5];
		float p1[] =
		{ 100, 10.5f, -380 };
		float p2[] =
		{ 150, 10.5f, -380 };
		float p3[] =
		{ 0, 10.5f, -150 };
		float p4[] =
		{ 150, 10.5f, -150 };
		float p5[] =
		{ 0, 10.5f, -380 };

		// All five entries face r135. Index 0 alone has first argument 10 and last argument -1,
		// while the other four have identical arguments and differ only in position.
		spawn[0] = new SpawnInfo(10, p1, r135, -0.5f, 3, 0, 1, 0, -1);
		spawn[1] = new SpawnInfo(12, p2, r135, -0.5f, 1, 2, 5, 0, 99);
		spawn[2] = new SpawnInfo(12, p3, r135, -0.5f, 1, 2, 5, 0, 99);
		spawn[3] = new SpawnInfo(12, p4, r135, -0.5f, 1, 2, 5, 0, 99);
		spawn[4] = new SpawnInfo(12, p5, r135, -0.5f, 1, 2, 5, 0, 99);

		String text = "17 Сентября. 1939\n\n" + "Лейтенанту U29. Храбрый курьер пересекает ваш путь. "
				+ "Ждите лучшего момента, чтобы напасть. " + "Будьте осторожны, это хорошо охраняется...";

		gs.setupLevel("/images/sky5.png", spawn, 20, 10000, 1, false, 480, 1, text, "Очень внушительно...", 10, 2500);
	}

	private static void buildMission4(BattleScreen gs)
	{
		SpawnInfo spawn[] = new SpawnInfo[4];
		float p1[] =
		{ 0, 10.5f, -300 };
		float p2[] =
		{ 0, 10.5f, -340 };
		float p3[] =
		{ 0, 10.5f, -380 };
		float p4[] =
		{ 0, 10.5f, -200 };

		// All four entries share one rotation and first argument. Index 0 alone has 1 as its fifth
		// argument, where the rest have 3.
		spawn[0] = new SpawnInfo(12, p1, r90, 0f, 1, 0, 1, 0, 99);
		spawn[1] = new SpawnInfo(12, p2, r90, 0f, 3, 0, 1, 0, 99);
		spawn[2] = new SpawnInfo(12, p3, r90, 0f, 3, 0, 1, 0, 99);
		spawn[3] = new SpawnInfo(12, p4, r90, 0f, 3, 0, 1, 0, 99);

		String text = "13 Октября. 1939\n\n" + "Лейтенанту U47. Крадитесь в Скапа-Флоу и нападите на все "
				+ "военные корабли. Это - почти невозможная миссия, потому что Вы "
				+ "должны потопить все суда. Я желаю Вам удачу...";

		gs.setupLevel("/images/sky8.png", spawn, 14, 15000, 1, false, 480, 2, text, "Хорошая работа. "
				+ "Для этой миссии Вы получили поощрение Капитана...", 2, 3000);
	}

	private static void buildMission5(BattleScreen gs)
	{
		SpawnInfo spawn[] = new SpawnInfo[5];
		float p1[] =
		{ -300, 5.5f, 40 };
		float p2[] =
		{ -290, 10.5f, 0 };
		float p3[] =
		{ 380, 10.5f, -40 };
		float p4[] =
		{ 350, 10.5f, 0 };
		float p5[] =
		{ 380, 5.5f, 40 };

		// Entries 0 and 4 use first argument 13 with opposite facings r180 and r0, while entries 1
		// to 3 between them alternate r90, r270, r90.
		spawn[0] = new SpawnInfo(13, p1, r180, 0f, 1, 1, 0, 0, -1);
		spawn[1] = new SpawnInfo(12, p2, r90, -0.02f, 4, 0, 1, 0, 99);
		spawn[2] = new SpawnInfo(12, p3, r270, -0.02f, 4, 0, 1, 0, 99);
		spawn[3] = new SpawnInfo(12, p4, r90, -0.02f, 4, 0, 1, 0, 99);
		spawn[4] = new SpawnInfo(13, p5, r0, 0f, 1, 1, 0, 0, -1);

		String text = "10 Апреля1939\n\n" + "Капитану U47. Есть некоторые разрушители, которые должны быть застрелены. "
				+ "Они тяжело вооружены, и они убили ваших помощников. "
				+ "Будьте очень осторожны, но попробуйте завалить этих разрушителей...";

		// Missions 5, 6 and 7 pass true as the sixth argument and 2 as the fifth; missions 1 to 4
		// pass false.
		gs.setupLevel("/images/sky1.png", spawn, 16, 12000, 2, true, 480, 2, text, "Хорошая работа.", 2, 2500);
	}

	private static void buildMission6(BattleScreen gs)
	{
		SpawnInfo spawn[] = new SpawnInfo[7];
		float p1[] =
		{ -300, 5.5f, -200 };
		float p2[] =
		{ -300, 5.5f, -100 };
		float p3[] =
		{ -250, 8.5f, -150 };
		float p4[] =
		{ 380, 10.5f, -300 };
		float p5[] =
		{ 380, 10.5f, -250 };
		float p6[] =
		{ 380, 10.5f, -200 };
		float p7[] =
		{ 380, 10.5f, -150 };

		// Entries 0 to 2 lie on the negative-x side with fourth argument -0.02f. Entries 3 to 6
		// sit at x 380, spaced 50 apart in z from -300 to -150, and share every other argument.
		spawn[0] = new SpawnInfo(13, p1, r180, -0.02f, 1, 1, 0, 0, -1);
		spawn[1] = new SpawnInfo(13, p2, r180, -0.02f, 1, 1, 0, 0, -1);
		spawn[2] = new SpawnInfo(10, p3, r180, -0.02f, 4, 0, 3, 0, -1);
		spawn[3] = new SpawnInfo(12, p4, r180, -0.5f, 2, 0, 1, 1, 99);
		spawn[4] = new SpawnInfo(12, p5, r180, -0.5f, 2, 0, 1, 1, 99);
		spawn[5] = new SpawnInfo(12, p6, r180, -0.5f, 2, 0, 1, 1, 99);
		spawn[6] = new SpawnInfo(12, p7, r180, -0.5f, 2, 0, 1, 1, 99);

		String text = "15 Мая1940.\n\n" + "Конвой путешествует в Англию. Они хорошо вооружены, и Вы ожидаетесь...";

		gs.setupLevel("/images/sky5.png", spawn, 20, 7500, 2, true, 480, 2, text, "Всё отлично. Вы продвинуты на Командующего...", 4, 3500);
	}

	private static void buildMission7(BattleScreen gs)
	{
		SpawnInfo spawn[] = new SpawnInfo[25];
		// -0f is negative zero: it compares equal to 0 with == but is a distinct value for
		// Float.equals.
		float p1[] =
		{ -0f, 8.5f, -150 };
		float p2[] =
		{ 0, 10.5f, -380 };
		float p3[] =
		{ 380, 8.5f, 0 };
		float p4[] =
		{ -380, 8.5f, 0 };
		float p5[] =
		{ 0, 10.5f, 380 };
		float p6[] =
		{ 380, 8.5f, -380 };
		float p7[] =
		{ -380, 8.5f, -380 };
		float p8[] =
		{ -380, 10.5f, 380 };
		float p9[] =
		{ 380, 8.5f, 380 };

		// Entry 0 alone uses p1, r90, a zero fourth argument and last argument -1. The other 24
		// entries all use r180 and 99.
		spawn[0] = new SpawnInfo(10, p1, r90, 0, 1, 0, 0, 0, -1);
		// p2 goes to three entries as the same array object, so a write through one reference
		// would show in the others. p3 through p9 are shared the same way.
		spawn[1] = new SpawnInfo(12, p2, r180, -0.6f, 1, 0, 1, 1, 99);
		spawn[2] = new SpawnInfo(12, p2, r180, -0.6f, 1, 0, 1, 5, 99);
		spawn[3] = new SpawnInfo(12, p2, r180, -0.6f, 1, 0, 1, 9, 99);
		spawn[4] = new SpawnInfo(11, p3, r180, -0.6f, 1, 0, 1, 1, 99);
		spawn[5] = new SpawnInfo(11, p3, r180, -0.6f, 1, 0, 1, 5, 99);
		spawn[6] = new SpawnInfo(11, p3, r180, -0.6f, 1, 0, 1, 9, 99);
		spawn[7] = new SpawnInfo(13, p4, r180, -0.6f, 1, 0, 1, 1, 99);
		spawn[8] = new SpawnInfo(13, p4, r180, -0.6f, 1, 0, 1, 5, 99);
		spawn[9] = new SpawnInfo(13, p4, r180, -0.6f, 1, 0, 1, 9, 99);
		spawn[10] = new SpawnInfo(12, p5, r180, -0.6f, 1, 0, 1, 1, 99);
		spawn[11] = new SpawnInfo(12, p5, r180, -0.6f, 1, 0, 1, 5, 99);
		spawn[12] = new SpawnInfo(12, p5, r180, -0.6f, 1, 0, 1, 9, 99);
		// From p6 on, the eighth argument steps 13, 17, 21, continuing the 1, 5, 9 pattern in
		// steps of four. The third entry of each such triple uses -0.75f and 3, where the first
		// two use -0.7f and 2.
		spawn[13] = new SpawnInfo(11, p6, r180, -0.7f, 2, 0, 1, 13, 99);
		spawn[14] = new SpawnInfo(11, p6, r180, -0.7f, 2, 0, 1, 17, 99);
		spawn[15] = new SpawnInfo(11, p6, r180, -0.75f, 3, 0, 1, 21, 99);
		spawn[16] = new SpawnInfo(13, p7, r180, -0.7f, 2, 0, 1, 13, 99);
		spawn[17] = new SpawnInfo(13, p7, r180, -0.7f, 2, 0, 1, 17, 99);
		spawn[18] = new SpawnInfo(13, p7, r180, -0.75f, 3, 0, 1, 21, 99);
		spawn[19] = new SpawnInfo(12, p8, r180, -0.7f, 2, 0, 1, 13, 99);
		spawn[20] = new SpawnInfo(12, p8, r180, -0.7f, 2, 0, 1, 17, 99);
		spawn[21] = new SpawnInfo(12, p8, r180, -0.75f, 3, 0, 1, 21, 99);
		spawn[22] = new SpawnInfo(11, p9, r180, -0.7f, 2, 0, 1, 13, 99);
		spawn[23] = new SpawnInfo(11, p9, r180, -0.7f, 2, 0, 1, 17, 99);
		spawn[24] = new SpawnInfo(11, p9, r180, -0.75f, 3, 0, 1, 21, 99);

		String text = "27 Мая1941.\n\n" + "Судно было отправленно с высокопоставленным лицом на борту. "
				+ "Этот человек ответственен за многие преступления. "
				+ "Наши шпионы сказали нам, что он является одним, и он не имеет никакой защиты вообще. "
				+ "Выньте его, погружая его судно.";

		gs.setupLevel("/images/sky8.png", spawn, 49, 12500, 2, true, 540, 2, text,
				"Наши шпионы были неправы. Он был готов к вашему нападению, но Вы дали лучшую защиту. "
						+ "Вы стреляли все британские лодки. Вы теперь продвинуты на Адмирала...", 5, 3500);
	}

}
