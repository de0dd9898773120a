/*
 * Checks that createTemplates gives the three templates in a fixed order, each with three borders.
 * It also checks that createTemplateMap finds each border's template again by the border's
 * templateName, with the same border at the same index.
 */
package com.evrarel.lonpic.util;

import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplateFactoryTest {

    @Test
    public void threeTemplatesEachWithThreeBordersFoundAgainByTemplateName() {
        ArrayList<Template> templates = TemplateFactory.createTemplates();
        HashMap<String, Template> map = TemplateFactory.createTemplateMap();
        String[] names = {"template_below_words", "template_words_in_bottom", "template_film"};
        HashSet<String> borderNames = new HashSet<>();
        assertEquals(3, templates.size());
        for (int i = 0; i < 3; i++) {
            Template template = templates.get(i);
            assertEquals(names[i], template.name);
            assertEquals(3, template.borders.size());
            for (int j = 0; j < 3; j++) {
                Border border = template.borders.get(j);
                assertEquals(border.name, map.get(border.templateName).borders.get(j).name);
                // HashSet.add returns false on a name already seen, so this fails on any border
                // name used twice across all templates.
                assertTrue(border.name, borderNames.add(border.name));
            }
        }
    }
}
