/*
 * Fills a fixed table of 30 Malayalam_PIPModel entries into a static list whenever an instance is
 * constructed. Only the first two constructor arguments vary per entry; the last two are zero
 * throughout. Code that reads models must construct this class first.
 */
package com.galledex.dimens;

import com.galledex.model.Malayalam_PIPModel;

import java.util.ArrayList;

public class Malayalam_ClassicDimensions {
    /**
     * Shared by all instances and null until the first constructor call; each later construction
     * swaps in a fresh list, so a reference taken earlier keeps pointing at the old one.
     */
    public static ArrayList<Malayalam_PIPModel> models;

    public Malayalam_ClassicDimensions() {

        models = new ArrayList<>();
        // Entries are found by list position, so inserting or reordering a line shifts every later
        // index.
        models.add(new Malayalam_PIPModel(134, 77, 0, 0));
        models.add(new Malayalam_PIPModel(164, 159, 0, 0));
        models.add(new Malayalam_PIPModel(95, 99, 0, 0));
        models.add(new Malayalam_PIPModel(124, 103, 0, 0));
        models.add(new Malayalam_PIPModel(83, 147, 0, 0));
        models.add(new Malayalam_PIPModel(146, 145, 0, 0));
        models.add(new Malayalam_PIPModel(172, 172, 0, 0));
        models.add(new Malayalam_PIPModel(74, 81, 0, 0));
        models.add(new Malayalam_PIPModel(173, 229, 0, 0));
        // The entry at index 9 is the only one with all four values zero.
        models.add(new Malayalam_PIPModel(0, 0, 0, 0));
        models.add(new Malayalam_PIPModel(148, 154, 0, 0));
        models.add(new Malayalam_PIPModel(121, 161, 0, 0));
        models.add(new Malayalam_PIPModel(182, 156, 0, 0));
        models.add(new Malayalam_PIPModel(123, 105, 0, 0));
        models.add(new Malayalam_PIPModel(188, 201, 0, 0));
        models.add(new Malayalam_PIPModel(149, 166, 0, 0));
        models.add(new Malayalam_PIPModel(106, 107, 0, 0));
        models.add(new Malayalam_PIPModel(137, 110, 0, 0));
        models.add(new Malayalam_PIPModel(180, 297, 0, 0));
        models.add(new Malayalam_PIPModel(138, 358, 0, 0));
        models.add(new Malayalam_PIPModel(82, 132, 0, 0));
        models.add(new Malayalam_PIPModel(214, 141, 0, 0));
        models.add(new Malayalam_PIPModel(130, 155, 0, 0));
        models.add(new Malayalam_PIPModel(217, 183, 0, 0));
        models.add(new Malayalam_PIPModel(186, 313, 0, 0));
        models.add(new Malayalam_PIPModel(198, 126, 0, 0));
        models.add(new Malayalam_PIPModel(88, 320, 0, 0));
        models.add(new Malayalam_PIPModel(42, 313, 0, 0));
        models.add(new Malayalam_PIPModel(92, 162, 0, 0));
        models.add(new Malayalam_PIPModel(127, 145, 0, 0));


    }


}
