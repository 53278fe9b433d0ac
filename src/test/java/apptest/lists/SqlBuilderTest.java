package apptest.lists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder2;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** What each SqlBuilder and SqlBuilder2 call writes and binds. */
@RunWith(RobolectricTestRunner.class)
public class SqlBuilderTest {

  @Test
  public void queriesWriteNamesAndBindValues() {
    AppHarness.start(null);
    // values are bound as "?", names and keywords written as given
    SqlStatement st = new SqlBuilder().select("FIRMEN.NAME").from("FIRMEN").where()
        .equal("FIRMEN", "PLZ", "80331").and().like("FIRMEN", "STADT", "%ünch%").and()
        .isEqualNumber("FIRMEN", "FLAGS", 9).and().not().isNull("FIRMEN", "LOGO")
        .orderBy("FIRMEN", "S_ORDER").limit(1).build();
    assertEquals("SELECT FIRMEN.NAME FROM FIRMEN WHERE FIRMEN.PLZ = ? AND FIRMEN.STADT LIKE ? AND FIRMEN.FLAGS = 9"
        + " AND NOT FIRMEN.LOGO IS NULL ORDER BY FIRMEN.S_ORDER LIMIT 1", st.sql());
    assertArrayEquals(new String[] {"80331", "%ünch%"}, st.args());
    assertEquals(List.of("Alpha Maschinenbau GmbH"), names(st));

    // a list binds one value each; a statement put inside keeps its values in place
    SqlStatement inner = new SqlBuilder().column("FIRMEN_STAENDE_REL.FIRMA_ID").from("FIRMEN_STAENDE_REL").where()
        .equal("FIRMEN_STAENDE_REL", "STAND_ID", List.of("S1", "S4")).build();
    st = new SqlBuilder("select").append("FIRMEN.NAME").from("FIRMEN").where().column("FIRMEN", "ID").in()
        .append("(").appendStatement(inner).append(")").and().column("FIRMEN", "NUMMER").append("<>")
        .appendValue("1001").orderBy("FIRMEN", "S_ORDER").build();
    assertEquals("select FIRMEN.NAME FROM FIRMEN WHERE FIRMEN.ID IN ( SELECT FIRMEN_STAENDE_REL.FIRMA_ID FROM"
        + " FIRMEN_STAENDE_REL WHERE FIRMEN_STAENDE_REL.STAND_ID IN ( ?,? ) ) AND FIRMEN.NUMMER <> ?"
        + " ORDER BY FIRMEN.S_ORDER", st.sql());
    assertArrayEquals(new String[] {"S1", "S4", "1001"}, st.args());
    assertEquals(List.of("Delta Fahrzeugbau", "Gamma Service KG"), names(st));

    // table() writes FROM unless FROM was written just before; condition "null" tests for NULL
    assertEquals("SELECT COUNT(*) FROM VORTRAEGE", new SqlBuilder().select().count().from().table("VORTRAEGE")
        .toString());
    assertEquals("SELECT COUNT(*) FROM VORTRAEGE WHERE NOT VORTRAEGE.FARBE IS NULL", new SqlBuilder().select()
        .count().table("VORTRAEGE").where().not().condition("VORTRAEGE", "FARBE", "null").toString());
    assertEquals(3, Database.getInstance().queryLong(new SqlBuilder().select().count().table("VORTRAEGE").where()
        .not().condition("VORTRAEGE", "FARBE", "null").toString(), null));
    // whereNotNull ends with the bare column for a following IN; notColumn writes the column
    assertEquals("F.ID IS NOT NULL AND F.ID NOT IN", new SqlBuilder().whereNotNull("F", "ID").not().in().toString());
    assertEquals("WHERE ID_ALT IN", new SqlBuilder().where().notColumn("ID_ALT").in().toString());
    // a null value is written as NULL, bound to nothing, and matches no row
    st = new SqlBuilder().select("FIRMEN.NAME").from("FIRMEN").where().equal("FIRMEN", "ID", (String) null)
        .build();
    assertEquals("SELECT FIRMEN.NAME FROM FIRMEN WHERE FIRMEN.ID = NULL", st.sql());
    assertEquals(List.of(), names(st));
  }

  @Test
  public void definitionsAndChangesWriteTheirClauses() {
    String ddl = new SqlBuilder2().create().table().ifNotExists().exists().name("temp.NOTIZEN").definition("(")
        .definition("ID TEXT PRIMARY KEY NOT NULL,").definition("TEXT TEXT DEFAULT NULL").definition(");").toString();
    assertEquals("CREATE TABLE IF NOT EXISTS temp.NOTIZEN ( ID TEXT PRIMARY KEY NOT NULL, TEXT TEXT DEFAULT NULL );", ddl);

    // INTO once, whether tableName follows into() or not; values bound, null among them
    SqlStatement insert = new SqlBuilder2().insert().orIgnore().into().tableName("temp.NOTIZEN")
        .columns(new String[] {"ID", "TEXT"}).values(new String[] {"N1", null}).build();
    assertEquals("INSERT OR IGNORE INTO temp.NOTIZEN (ID, TEXT) VALUES (?, ?)", insert.sql());
    assertArrayEquals(new String[] {"N1", null}, insert.args());
    assertEquals(insert.sql(), new SqlBuilder2().insert().orIgnore().tableName("temp.NOTIZEN")
        .columns(new String[] {"ID", "TEXT"}).values(new String[] {"N1", null}).build().sql());

    // UPDATE and DELETE go on as a query for their WHERE, with the values in order
    SqlStatement update = new SqlBuilder2().update("temp.NOTIZEN").set(new String[] {"TEXT"}, new String[] {"neu"})
        .toSelect().where().whereEquals("NOTIZEN", "ID", "N1").build();
    assertEquals("UPDATE temp.NOTIZEN SET TEXT = ? WHERE NOTIZEN.ID = ?", update.sql());
    assertArrayEquals(new String[] {"neu", "N1"}, update.args());
    SqlStatement delete = new SqlBuilder2().delete().toSelect().table("temp.NOTIZEN").where()
        .whereEquals("NOTIZEN", "ID", "N1").build();
    assertEquals("DELETE FROM temp.NOTIZEN WHERE NOTIZEN.ID = ?", delete.sql());

    // and they run, on a temporary table of the app's database
    AppHarness.start(null);
    Database db = Database.getInstance();
    db.execute(ddl, null);
    db.execute(insert.sql(), insert.args());
    db.execute(update.sql(), update.args());
    assertEquals(1, db.queryLong("SELECT COUNT(*) FROM temp.NOTIZEN WHERE TEXT = ?", new String[] {"neu"}));
    db.execute(delete.sql(), delete.args());
    assertEquals(0, db.queryLong("SELECT COUNT(*) FROM temp.NOTIZEN", null));
  }

  private static List<String> names(SqlStatement st) {
    List<String> result = new ArrayList<>();
    try (Cursor c = Database.getInstance().query(st.sql(), st.args())) {
      while (c.moveToNext()) {
        result.add(c.getString(0));
      }
    }
    return result;
  }
}
