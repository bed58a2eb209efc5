/*
 * Robolectric tests of helper classes that need no server: the colour and background databases
 * read back their newest row, CountingRequestBody reports upload progress in steps that end at the
 * full length, and removeAccent turns Vietnamese letters into plain ones.
 */
package son.music;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import son.music.Database.Database_color;
import son.music.Database.Database_nen;
import son.music.Help.CountingRequestBody;
import son.music.Help.VNCharacterUtils;

/** The rules of the classes the jobs rest on: settings read back, upload progress, file names. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Test
    public void theNewestSettingIsReadBackAndTheBackgroundByItsNumber() {
        Database_color color = new Database_color(RuntimeEnvironment.getApplication()).open();
        // Red then pink are written; the row read at getidmax() - 1 must be pink, the last one
        // written.
        color.createData(R.color.text_red);
        color.createData(R.color.text_pink);
        assertEquals(R.color.text_pink, color.getcd(color.getidmax() - 1));
        color.close();

        Database_nen nen = new Database_nen(RuntimeEnvironment.getApplication()).open();
        // The newest name ends in 5, and getcd reads that number back as an int.
        nen.createData("anhnen2");
        nen.createData("anhnen5");
        assertEquals(5, nen.getcd(nen.getidmax() - 1));
        nen.close();
    }

    @Test
    public void uploadProgressEndsAtTheWholeLength() throws Exception {
        // 200,000 bytes, large enough to be written in more than one chunk and so reported more
        // than once.
        byte[] song = new byte[200_000];
        List<long[]> reports = new ArrayList<>();
        RequestBody body = new CountingRequestBody(RequestBody.create(song, MediaType.parse("audio/mpeg")),
                (written, length) -> reports.add(new long[]{written, length}));
        body.writeTo(new Buffer());
        // The last report must be 200000 written of 200000; the first must be below the length,
        // proving progress comes in steps.
        long[] last = reports.get(reports.size() - 1);
        assertEquals(song.length, last[0]);
        assertEquals(song.length, last[1]);
        assertEquals(true, reports.size() > 1 && reports.get(0)[0] < song.length);
    }

    @Test
    public void removeAccentGivesPlainLatinLetters() {
        assertEquals("Duong ve que Ha Noi mua thu", VNCharacterUtils.removeAccent("Đường về quê Hà Nội mùa thu"));
        // Every accented upper-case vowel maps to its bare capital, while lowercase đ gives
        // lowercase d, so case is kept.
        assertEquals("AAAAAAAAAAAAAAAAAEEEEEEEEEEEIIIIIOOOOOOOOOOOOOOOOOUUUUUUUUUUUYYYYYd",
                VNCharacterUtils.removeAccent("ÁÀẢÃẠĂẮẰẲẴẶÂẤẦẨẪẬÉÈẺẼẸÊẾỀỂỄỆÍÌỈĨỊÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢÚÙỦŨỤƯỨỪỬỮỰÝỲỶỸỴđ"));
    }
}
