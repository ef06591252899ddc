/*
 * Checks that starting the app has copied the area dictionary database into its database
 * directory. It also checks that DictAreaRepository returns an area's children by code: the root
 * code yields 上海市 first, and a district code yields streets whose codes start with that district's
 * six digits.
 */
package com.belvalin.hs.g.cn.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.g.cn.patient.api.DictAreaRepository;
import com.belvalin.hs.g.fdm.common.view.radiogroup.SimpleCodeValueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    /**
     * Collecting the texts lets a failed assertion print every returned name.
     */
    private static List<String> names(List<SimpleCodeValueItem> items) {
        List<String> names = new ArrayList<>();
        for (SimpleCodeValueItem item : items) {
            names.add(item.getText());
        }
        return names;
    }

    @Test
    public void processStartCopiesTheAreaDictionaryAndThePickerQueriesChildren() {
        // The Robolectric runner creates the application before the test, so its start-up copying
        // has already run when the file is checked.
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();

        DictAreaRepository repository = new DictAreaRepository();

        assertTrue(app.getDatabasePath("cn_patient_dict1.db").exists());
        assertEquals("上海市", repository.queryAreas("000000000000").get(0).getText());
        List<String> streets = names(repository.queryAreas("310105000000"));
        assertTrue(streets.toString(), streets.contains("天山路街道") && streets.contains("新泾镇"));
        assertTrue(repository.queryAreas("310105000000").get(0).getCode().startsWith("310105"));
    }
}
