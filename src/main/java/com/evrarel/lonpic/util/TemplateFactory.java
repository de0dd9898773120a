/*
 * Builds the fixed catalogue of three photo templates, each with three borders, and turns a
 * selection of photos into content entries. createTemplates makes new objects on every call.
 * createTemplateMap indexes such a new list by template name, so its Template objects are separate
 * from those returned by any other call. buildContents maps photos to ContentBean entries in
 * selection order.
 */
package com.evrarel.lonpic.util;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.Icon;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.Template;

import java.util.ArrayList;
import java.util.HashMap;

public class TemplateFactory {

    /**
     * 1 Three templates.
     * 2 Each Template has three border.
     */
    public static ArrayList<Template> createTemplates(){
        // Each template gets a sample image, an icon and a trailing integer that runs 0, 1, 2 in
        // list order.
        Template template1 = new Template("template_below_words" , new Icon(R.drawable.sample_template_1) , new Icon(R.drawable.icon_template_1) , 0);
        Template template2 = new Template("template_words_in_bottom" , new Icon(R.drawable.sample_template_2) , new Icon(R.drawable.icon_template_2) , 1);
        Template template3 = new Template("template_film" , new Icon(R.drawable.sample_template_3) , new Icon(R.drawable.icon_template_3) , 2);

        // Each border takes its template's name as its first argument and pairs an _n icon with a
        // _p icon; the trailing integer runs 0, 1, 2 within each template. The first two templates
        // reuse the same three icon pairs under different border names.
        Border template1_border1 = new Border(template1.name , "border_below_words_1" , new Icon(R.drawable.icon_border_none_n) , new Icon(R.drawable.icon_border_none_p) , 0);
        Border template1_border2 = new Border(template1.name , "border_below_words_2" , new Icon(R.drawable.icon_border_right_angle_n) , new Icon(R.drawable.icon_border_right_angle_p) , 1);
        Border template1_border3 = new Border(template1.name , "border_below_words_3" , new Icon(R.drawable.icon_border_radius_n) , new Icon(R.drawable.icon_border_radius_p) , 2);
        template1.borders.add(template1_border1);
        template1.borders.add(template1_border2);
        template1.borders.add(template1_border3);

        Border template2_border1 = new Border(template2.name , "border_words_in_bottom_1" , new Icon(R.drawable.icon_border_none_n) , new Icon(R.drawable.icon_border_none_p) , 0);
        Border template2_border2 = new Border(template2.name , "border_words_in_bottom_2" , new Icon(R.drawable.icon_border_right_angle_n) , new Icon(R.drawable.icon_border_right_angle_p) , 1);
        Border template2_border3 = new Border(template2.name , "border_words_in_bottom_3" , new Icon(R.drawable.icon_border_radius_n) , new Icon(R.drawable.icon_border_radius_p) , 2);
        template2.borders.add(template2_border1);
        template2.borders.add(template2_border2);
        template2.borders.add(template2_border3);

        // The third template uses three icon pairs of its own instead of the shared ones.
        Border template3_border1 = new Border(template3.name , "border_film_1" , new Icon(R.drawable.icon_border_movie_hd_n) , new Icon(R.drawable.icon_border_movie_hd_p) , 0);
        Border template3_border2 = new Border(template3.name , "border_film_2" , new Icon(R.drawable.icon_border_movie_wide_n) , new Icon(R.drawable.icon_border_movie_wide_p) , 1);
        Border template3_border3 = new Border(template3.name , "border_film_3" , new Icon(R.drawable.icon_border_movie_sd_n) , new Icon(R.drawable.icon_border_movie_sd_p) , 2);
        template3.borders.add(template3_border1);
        template3.borders.add(template3_border2);
        template3.borders.add(template3_border3);

        // List order matches the trailing integers given to the templates above.
        ArrayList<Template> templates = new ArrayList<Template>();
        templates.add(template1);
        templates.add(template2);
        templates.add(template3);
        return templates;
    }

    /**
     * Create Template Map
     */
    public static HashMap<String,Template> createTemplateMap(){
        HashMap<String,Template> map = new HashMap<String, Template>();
        ArrayList<Template> templates = TemplateFactory.createTemplates();
        for(Template tem : templates){
            // The three template names are distinct, so no entry overwrites another and the map
            // holds all three.
            map.put(tem.name , tem);
        }
        return map;
    }

    public static ArrayList<ContentBean> buildContents(Border border, ArrayList<PhotoBean> selectedPhotos){
        ArrayList<ContentBean> contens = new ArrayList<ContentBean>();
        // A null border, a null list or an empty list gives an empty result; otherwise there is
        // one entry per photo in order, e.g. two selected photos give two entries whose image
        // paths are the photos' data paths.
        if(border != null && selectedPhotos != null && selectedPhotos.size() > 0){
            for(int i = 0 ; i < selectedPhotos.size() ;i++){
                PhotoBean selecePhoto = selectedPhotos.get(i);
                ContentBean contentBean = new ContentBean();
                // Only the image path is set here.
                contentBean.imagePath = selecePhoto.data;
                contens.add(contentBean);
            }
        }
        return contens;
    }
}
