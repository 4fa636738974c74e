package nl.obleren.pinguinpush;

import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;

/**
 * Reads a downloaded hall of fame, best first, into a new scorer list for the game; the rank is
 * the position from 1, and the row with this device's id is the local player.
 */
class ExamineHallOfFame {

	public ExamineHallOfFame(PinguinPush context, XmlReader.Element halloffame) {
		ArrayList<Scorer> scorers = new ArrayList<Scorer>();
		for (XmlReader.Element row : halloffame.getChildrenByName("scorer")) {
			Scorer scorer = new Scorer(context);
			// setId first: Scorer computes its layout there
			scorer.setId(row.getAttribute("id", ""));
			scorer.setName(row.getAttribute("name", ""));
			scorer.setScore(row.getAttribute("score", "0"));
			scorer.setLevel(row.getAttribute("level", "1"));
			scorer.setStars(row.getAttribute("stars", "0"));
			scorer.setRank(scorers.size() + 1);
			if (scorer.getId().equals(context.getGameSettings().getAndroid_id())) {
				scorer.setLocalPlayer(true);
				context.setLocalPlayer(scorer);
			}
			scorers.add(scorer);
		}
		context.setScorersArray(scorers);
	}
}
