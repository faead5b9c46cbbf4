/*
 * Checks mutual-exclusion rule bills before save, so that rows with overlapping work center ranges
 * never share too many groups. It first loads every other stored bill and indexes its rows by
 * type, then bill number, then row seq, giving the group ids; a parallel index gives the work
 * center ids, and lookups map ids back to display text. A first pass rejects any bill with a
 * cross-group (A) row that holds fewer than two groups. A second pass walks the remaining bills
 * row by row and compares each row with every indexed row of the same type from a bill in scope,
 * then adds the row to the index. Since rows enter the index as they pass, a row is also compared
 * with earlier rows of its own bill and of bills earlier in the batch, and each bill gets at most
 * one error.
 */
package kd.mmc.mps.opplugin.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 互斥规则保存校验器：
 * a，跨组互斥（A）的数据行，分组集的个数不能少于2个。
 * b，工作中心范围有交集的数据行之间，分组集不能重复（跨组互斥至少两个相同分组，组内互斥至少一个相同分组），存在则提示报错。
 *
 */
public class MpsMutexRulesSaveValidator extends AbstractValidator {
    /**
     * Both indexes are filled from stored bills before any batch bill is examined, and the count
     * pass must finish before the comparison pass so that failing bills never enter the index.
     */
    @Override
    public void validate() {

        //获取所有保存的单据
        ExtendedDataEntity[] entities = this.getDataEntities();

        //当前保存单据的id集合
        List<Long> exit = new ArrayList<>(8);
        // Ids of the bills being saved are excluded from the load below, so their stored versions
        // are not compared; their edited rows are checked and indexed in the second pass instead.
        for (ExtendedDataEntity extendedDataEntity : entities) {
            long id = extendedDataEntity.getDataEntity().getLong("id");
            exit.add(id);
        }


        // These lookups turn ids into message text; group ids map to group numbers, while a work
        // center entry holds the number when written from a stored row and the name when written
        // from a row being saved, the later write winning.
        Map<Long, String> group_number = new HashMap<>(8);//key 分组Id，value 分组编码
        Map<Long, String> workcenter_number = new HashMap<>(8);//key 工作中心Id，value 工作中心编码或名称
        Map<String, Long> number_orgid = new HashMap<>(8);//key 单据编码，value 创建组织Id
        Map<String, String> number_ctrlstrategy = new HashMap<>(8);//key 单据编码，value 控制策略

        // The innermost value lists one row's group ids; the work center index below has the same
        // shape with range ids, and the two are written together, so a type or bill present in one
        // is present in the other.
        Map<String, Map<String, Map<Integer, List<Long>>>> typemap_numbermap_seqmap_groupmap = new HashMap<>(8);//key 关系类型（A、B），value 单据编码，顺序，所有组
        Map<String, Map<String, Map<Integer, List<Long>>>> typemap_numbermap_seqmap_workcentermap = new HashMap<>(8);

        String select = "number,name,createorg,ctrlstrategy,entryentity,entryentity.type,entryentity.group,entryentity.range,entryentity.seq";
        DynamicObject[] query = BusinessDataServiceHelper.load("mps_mutexrules", select, new QFilter[]{new QFilter("id", "is not null", "").and("id", "not in", exit)});//查询数据库其他保存单据
        // Creating org and control strategy are kept per bill number so that the scope test in the
        // second pass can look them up for any indexed bill.
        for (DynamicObject dynamicObject : query) {//把所有满足指定的单据信息Map化
            DynamicObjectCollection entryentitys = dynamicObject.getDynamicObjectCollection("entryentity");
            String number = dynamicObject.getString("number");
            Long orgId = dynamicObject.getDynamicObject("createorg").getLong("id");
            String ctrlstrategy = dynamicObject.getString("ctrlstrategy");
            number_orgid.put(number, orgId);
            number_ctrlstrategy.put(number, ctrlstrategy);
            for (DynamicObject entryentity : entryentitys) {
                // These fresh maps are used only when this type, or this bill under the type, has
                // no entry yet; otherwise the existing inner maps are reused so that earlier rows
                // keep their entries.
                Map<String, Map<Integer, List<Long>>> number_seq_group = new HashMap<>(8);//key 单据编码，value 顺序，所有组
                Map<String, Map<Integer, List<Long>>> number_seq_workcenter = new HashMap<>(8);
                Map<Integer, List<Long>> seq_group = new HashMap<>(8);//key 顺序，value 所有组
                Map<Integer, List<Long>> seq_workcenter = new HashMap<>(8);
                int seq = entryentity.getInt("seq");
                String type = entryentity.getString("type");
                if (typemap_numbermap_seqmap_groupmap.containsKey(type)) {
                    number_seq_group = typemap_numbermap_seqmap_groupmap.get(type);
                    number_seq_workcenter = typemap_numbermap_seqmap_workcentermap.get(type);
                    if (number_seq_group.containsKey(number)) {
                        seq_group = number_seq_group.get(number);
                        seq_workcenter = number_seq_workcenter.get(number);
                    }
                }
                // Each element of the multi-select group field carries the selected record's id
                // and the referenced record, whose number feeds the lookup.
                MulBasedataDynamicObjectCollection group = (MulBasedataDynamicObjectCollection) entryentity.getDynamicObjectCollection("group");
                List<Long> group_list = new ArrayList<>(8);
                for (DynamicObject muldynamicObject : group) {
                    Long fbasedataid_id = muldynamicObject.getLong("fbasedataid_id");
                    String number_group = muldynamicObject.getDynamicObject("fbasedataid").getString("number");
                    group_number.put(fbasedataid_id, number_group);
                    group_list.add(fbasedataid_id);
                }
                seq_group.put(seq, group_list);

                MulBasedataDynamicObjectCollection range = (MulBasedataDynamicObjectCollection) entryentity.getDynamicObjectCollection("range");
                List<Long> range_list = new ArrayList<>(8);
                for (DynamicObject muldynamicObject : range) {
                    Long fbasedataid_id = muldynamicObject.getLong("fbasedataid_id");
                    String number_workcenter = muldynamicObject.getDynamicObject("fbasedataid").getString("number");
                    workcenter_number.put(fbasedataid_id, number_workcenter);
                    range_list.add(fbasedataid_id);
                }
                seq_workcenter.put(seq, range_list);

                number_seq_group.put(number, seq_group);
                number_seq_workcenter.put(number, seq_workcenter);
                // Putting the same maps again changes nothing; on the first row of a type it
                // creates the type's entry.
                typemap_numbermap_seqmap_groupmap.put(type, number_seq_group);
                typemap_numbermap_seqmap_workcentermap.put(type, number_seq_workcenter);
            }
        }
        // Holds the numbers of bills that failed the group count check; such bills skip the second
        // pass and are never indexed, so no other bill is compared with them.
        List<String> noCheckId = new ArrayList<>(8);

        for (ExtendedDataEntity extendedDataEntity : entities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entryentity_dataEntity = dataEntity.getDynamicObjectCollection("entryentity");//循环当前保存单据

            /**
             * 优先校验每行数据的分组集个数
             * 规则：数据类型为跨组互斥（A）时，分组集不能少于两个。
             */
            for (DynamicObject dynamicObject : entryentity_dataEntity) {
                StringBuilder sb = new StringBuilder();
                int seq = dynamicObject.getInt("seq");//序号
                String type = dynamicObject.getString("type");//数据类型
                MulBasedataDynamicObjectCollection group = (MulBasedataDynamicObjectCollection) dynamicObject.getDynamicObjectCollection("group");//分组集
                // Example: an A row with one group fails here; a B row with one group, or none,
                // passes this check.
                if ("A".equals(type) && group.size() < 2) {//跨组互斥，分组集少于两个
                    noCheckId.add(dataEntity.getString("number"));
                    sb.append(String.format(ResManager.loadKDString("第%1$s行数据类型为跨组互斥，分组集的个数不能少于2个。",//序号
                            "MpsMutexRulesSaveValidator_6", "mmc-mps-opplugin", new Object[]{}), seq));
                    this.addErrorMessage(extendedDataEntity, sb.toString());
                    // Only the first failing row of a bill is reported.
                    break;
                }
            }
        }

        // Bills are compared and indexed in entity order, so each bill is checked against the
        // stored bills and the passing batch bills before it.
        for (ExtendedDataEntity extendedDataEntity : entities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String number = dataEntity.getString("number");//编码
            //分组集个数校验未报错的单据，才做互斥校验
            if (!noCheckId.contains(number)) {
                // The current bill's org and strategy are stored under its number so that later
                // bills in the batch can test scope against it.
                Long orgId = dataEntity.getDynamicObject("createorg").getLong("id");
                String ctrlstrategy = dataEntity.getString("ctrlstrategy");
                number_orgid.put(number, orgId);
                number_ctrlstrategy.put(number, ctrlstrategy);
                DynamicObjectCollection entryentity_dataEntity = dataEntity.getDynamicObjectCollection("entryentity");//循环当前保存单据
                //报错后不再校验本单据的其余行
                entryLoop:
                for (DynamicObject dynamicObject : entryentity_dataEntity) {
                    int seq = dynamicObject.getInt("seq");//序号
                    String type = dynamicObject.getString("type");//数据类型
                    // These maps are null when no row of this type is indexed yet; the branch
                    // below then seeds the index with this row and skips comparison.
                    Map<String, Map<Integer, List<Long>>> number_seq_group = typemap_numbermap_seqmap_groupmap.get(type);//类型A or B 对于的分组集
                    Map<String, Map<Integer, List<Long>>> number_seq_workcenter = typemap_numbermap_seqmap_workcentermap.get(type);//类型A or B 对于的工作中心范围
                    MulBasedataDynamicObjectCollection group = (MulBasedataDynamicObjectCollection) dynamicObject.getDynamicObjectCollection("group");//分组集
                    List<Long> group_list = new ArrayList<>(8);
                    for (DynamicObject muldynamicObject : group) {
                        Long fbasedataid_id = muldynamicObject.getLong("fbasedataid_id");
                        String number_group = muldynamicObject.getDynamicObject("fbasedataid").getString("number");
                        group_number.put(fbasedataid_id, number_group);
                        group_list.add(fbasedataid_id);
                    }
                    MulBasedataDynamicObjectCollection range = (MulBasedataDynamicObjectCollection) dynamicObject.getDynamicObjectCollection("range");//工作中心范围
                    List<Long> range_list = new ArrayList<>(8);
                    for (DynamicObject muldynamicObject : range) {
                        Long fbasedataid_id = muldynamicObject.getLong("fbasedataid_id");
                        // Unlike stored rows, the work center name is recorded here; any overlap
                        // found below comes from this row's range, so messages show the name.
                        String number_workcenter = muldynamicObject.getDynamicObject("fbasedataid").getString("name");
                        workcenter_number.put(fbasedataid_id, number_workcenter);
                        range_list.add(fbasedataid_id);
                    }
                    if (number_seq_group == null) {
                        number_seq_group = new HashMap<>(8);
                        if (number_seq_workcenter == null) {
                            number_seq_workcenter = new HashMap<>(8);
                        }
                        putMessageToMap(number, seq, range_list, group_list, number_seq_group, number_seq_workcenter);
                        // Registering the new maps under the type lets later rows of this bill,
                        // and later bills of the batch, be compared against this row.
                        if (!typemap_numbermap_seqmap_groupmap.containsKey(type)) {
                            typemap_numbermap_seqmap_groupmap.put(type, number_seq_group);
                        }
                        if (!typemap_numbermap_seqmap_workcentermap.containsKey(type)) {
                            typemap_numbermap_seqmap_workcentermap.put(type, number_seq_workcenter);
                        }
                        continue;
                    }
                    // Every indexed bill of this type is visited, including the current bill once
                    // any of its earlier rows are indexed.
                    for (Map.Entry<String, Map<Integer, List<Long>>> string_seq_group : number_seq_group.entrySet()) {//循环满足数据类型的所有单据map

                        String number_exit = string_seq_group.getKey();
                        Long orgId_exit = number_orgid.get(number_exit);
                        String ctrlstrategy_exit = number_ctrlstrategy.get(number_exit);
                        // Two bills are compared when either of them has control strategy "5" or
                        // both have the same creating org; otherwise their rows never conflict.
                        if ("5".equals(ctrlstrategy)//当前单据控制策略为5
                                ||
                                orgId_exit.toString().equals(orgId.toString()) || "5".equals(ctrlstrategy_exit)) {//或创建组织相同，或已存单据控制策略为5时，校验两张单据的互斥情况


                            //现存单据与当前保存单据比较
                            Map<Integer, List<Long>> seq_grouplist = string_seq_group.getValue();
                            for (Map.Entry<Integer, List<Long>> seqmap : seq_grouplist.entrySet()) {

                                int seq_key = seqmap.getKey();//已存单据的序号
                                List<Long> grouplist_seq = seqmap.getValue();//已存单据对应序号的全部分组
                                // The copy keeps group_list intact for the next comparisons and is
                                // cut down to the groups both rows share.
                                List<Long> exit_grouplist = new ArrayList<>(group_list);
                                exit_grouplist.retainAll(grouplist_seq);

                                //已存单据工作中心范围

                                Map<Integer, List<Long>> seqToWorkcenter = number_seq_workcenter.get(number_exit);
                                // The work center list is taken from the same bill and seq as the
                                // group list being compared.
                                List<Long> workcenter_list = new ArrayList<>(8);
                                if (seqToWorkcenter != null) {
                                    workcenter_list = seqToWorkcenter.get(seq_key);//已存单据对应的工作中心
                                }

                                // Example for A: current groups {1,2,3} against stored {2,3,4}
                                // share {2,3}, two groups, so work center overlap decides; sharing
                                // only {3} would pass. For B a single shared group is enough.
                                if ("A".equals(type)) {
                                    if (exit_grouplist.size() > 1) {//A 全部集合中有两个及以上及互斥，判断工作中心范围
                                        List<Long> exitworkcenter_list = new ArrayList<>(range_list);
                                        // Work center overlap: a range of {10,11} against {11}
                                        // leaves {11}, which is not empty, so the rule is broken.
                                        exitworkcenter_list.retainAll(workcenter_list);
                                        if (exitworkcenter_list.size() > 0) {

                                            StringBuilder sb = new StringBuilder();
                                            // The same number means that both rows belong to the
                                            // bill being saved, so the message names both seqs
                                            // instead of naming another bill.
                                            if (number.equals(number_exit)) {
                                                sb.append(String.format(ResManager.loadKDString("在第%1$s和%2$s行数据，跨组互斥中分组集",
                                                        "MpsMutexRulesSaveValidator_2", "mmc-mps-opplugin", new Object[]{}), seq_key, seq));
                                            } else {
                                                sb.append(String.format(ResManager.loadKDString("在第%1$s行数据，跨组互斥中分组集",
                                                        "MpsMutexRulesSaveValidator_3", "mmc-mps-opplugin", new Object[]{}), seq));
                                            }
                                            sb.append("[");
                                            // Joins the shared group numbers with commas and
                                            // closes the list with "]+"; for example, two groups
                                            // numbered G01 and G02 give "[G01,G02]+".
                                            int i = 1;
                                            for (Long id : exit_grouplist) {
                                                String groupNumber = group_number.get(id);
                                                if (i == exit_grouplist.size()) {
                                                    sb.append(groupNumber).append("]+");
                                                } else {
                                                    sb.append(groupNumber).append(",");
                                                }
                                                i++;
                                            }
                                            // Only the first shared work center is named in the
                                            // message.
                                            String workcenter = workcenter_number.get(exitworkcenter_list.get(0));
                                            if (number.equals(number_exit)) {
                                                String mess = String.format(ResManager.loadKDString("工作中心：%1$s有重复，请检查数据。",
                                                        "MpsMutexRulesSaveValidator_8", "mmc-mps-opplugin", new Object[]{}), workcenter);
                                                sb.append(mess);
                                            } else {
                                                String mess = String.format(ResManager.loadKDString("工作中心：%1$s和单据编码：%2$s有重复，请检查数据。",
                                                        "MpsMutexRulesSaveValidator_7", "mmc-mps-opplugin", new Object[]{}), workcenter, number_exit);
                                                sb.append(mess);
                                            }
                                            this.addErrorMessage(extendedDataEntity, sb.toString());
                                            // Leaving the whole row loop also skips indexing this
                                            // row and the bill's later rows, so later bills in the
                                            // batch are not compared with them.
                                            break entryLoop;
                                        }
                                    }
                                } else {
                                    if (exit_grouplist.size() > 0) {//B 全部集合中有一个及以上及互斥，判断工作中心范围
                                        List<Long> exitworkcenter_list = new ArrayList<>(range_list);
                                        exitworkcenter_list.retainAll(workcenter_list);
                                        if (exitworkcenter_list.size() > 0) {

                                            StringBuilder sb = new StringBuilder();
                                            if (number.equals(number_exit)) {
                                                sb.append(String.format(ResManager.loadKDString("在第%1$s和%2$s行数据，组内互斥中分组。",
                                                        "MpsMutexRulesSaveValidator_0", "mmc-mps-opplugin", new Object[]{}), seq_key, seq));
                                            } else {
                                                sb.append(String.format(ResManager.loadKDString("在第%1$s行数据，组内互斥中分组。",
                                                        "MpsMutexRulesSaveValidator_1", "mmc-mps-opplugin", new Object[]{}), seq));
                                            }

                                            // Only the first shared group is named, followed by
                                            // "+".
                                            sb.append(group_number.get(exit_grouplist.get(0))).append("+");
                                            String workcenter = workcenter_number.get(exitworkcenter_list.get(0));
                                            if (number.equals(number_exit)) {
                                                sb.append(String.format(ResManager.loadKDString("工作中心：%1$s有重复，请检查数据。",
                                                        "MpsMutexRulesSaveValidator_8", "mmc-mps-opplugin", new Object[]{}), workcenter));
                                            } else {
                                                sb.append(String.format(ResManager.loadKDString("工作中心：%1$s和单据编码：%2$s有重复，请检查数据。",
                                                        "MpsMutexRulesSaveValidator_7", "mmc-mps-opplugin", new Object[]{}), workcenter, number_exit));
                                            }
                                            this.addErrorMessage(extendedDataEntity, sb.toString());
                                            break entryLoop;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //当前行加入Map，供后续保存数据比较
                    putMessageToMap(number, seq, range_list, group_list, number_seq_group, number_seq_workcenter);
                }
            }
        }
    }

    /**
     * 把当前单据的信息加入Map
     *
     * @param number                  编码
     * @param seq                     顺序
     * @param range_list              工作中心范围
     * @param group_list              全部分组
     * @param number_seq_group        {单据编码: { 顺序:全部分组}】
     * @param number_seq_workcenter   单据编码: {顺序:工作中心范围}】
     */
    private void putMessageToMap(String number, int seq, List<Long> range_list, List<Long> group_list, Map<String, Map<Integer, List<Long>>> number_seq_group, Map<String, Map<Integer, List<Long>>> number_seq_workcenter) {
        // Both callers pass maps already held by the type index, so the entries written here are
        // seen by later comparisons.
        if (number_seq_group == null) {
            number_seq_group = new HashMap<>(8);
        }
        // The seq map is created on the bill's first indexed row of this type and reused after
        // that, so all of the bill's rows build up under one entry.
        Map<Integer, List<Long>> seq_group_exit = number_seq_group.get(number);
        if (seq_group_exit == null) {
            seq_group_exit = new HashMap<>(8);
        }
        seq_group_exit.put(seq, group_list);
        if (!number_seq_group.containsKey(number)) {
            number_seq_group.put(number, seq_group_exit);
        }
        // Mirrors the group index: the row's range list goes under the same bill number and seq.
        if (number_seq_workcenter == null) {
            number_seq_workcenter = new HashMap<>(8);
            Map<Integer, List<Long>> seq_workcenter = new HashMap<>(8);
            seq_workcenter.put(seq, range_list);
            number_seq_workcenter.put(number, seq_workcenter);
        } else {
            Map<Integer, List<Long>> seq_workcenter = number_seq_workcenter.get(number);
            if (seq_workcenter == null) {
                seq_workcenter = new HashMap<>(8);
            }
            seq_workcenter.put(seq, range_list);
            if (!number_seq_workcenter.containsKey(number)) {
                number_seq_workcenter.put(number, seq_workcenter);
            }
        }
    }
}
