/*
 * Converts employee roles between their database strings, the EmployeeRole enum and localized
 * display text. Feminine wording is chosen only for Gender.FEMALE, and masculine wording for every
 * other gender, null included. Unknown or null inputs become ND, which shows as the not-specified
 * text. compare ranks roles by their declaration order.
 */
package com.obsatix.kindertap.utils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

public class EmployeeRoleUtils {

    /**
     * Declaration order is the ranking compare uses, from ND lowest to ADMIN highest, so
     * reordering the constants changes every comparison.
     */
    public enum EmployeeRole {
        ND,
        EMPLOYEE,
        EDUCATOR,
        COORDINATOR,
        ADMIN
    }

    public static String printEmployeeRole(String db_role, GenderUtils.Gender gender){
    	if (db_role == null){
    		return "";
		}
		return printEmployeeRole(parseEmployeeRole(db_role), gender);
	}

    public static String printEmployeeRole(EmployeeRole role, GenderUtils.Gender gender){
        // Any gender other than FEMALE, null included, falls through to the masculine strings.
        if (gender != null && gender == GenderUtils.Gender.FEMALE){
            return printEmployeeRole_female(role);
        }else {
            return printEmployeeRole_male(role);
        }
    }

    private static String printEmployeeRole_male(EmployeeRole role){
    	// A null role and ND both show the same not-specified text.
    	if (role == null){
    		return App.getContext().getString(R.string.translate_employee_role_not_specified);
		}
        switch(role){
            case ADMIN:
                return App.getContext().getString(R.string.translate_employee_role_admin_male);
            case COORDINATOR:
                return App.getContext().getString(R.string.translate_employee_role_coordinator_male);
            case EDUCATOR:
                return App.getContext().getString(R.string.translate_employee_role_educator_male);
            case EMPLOYEE:
                return App.getContext().getString(R.string.translate_employee_role_employee_male);
            case ND:
            default:
                return App.getContext().getString(R.string.translate_employee_role_not_specified);
        }
    }

    private static String printEmployeeRole_female(EmployeeRole role){
		if (role == null){
			return App.getContext().getString(R.string.translate_employee_role_not_specified);
		}
		switch(role){
			case ADMIN:
				return App.getContext().getString(R.string.translate_employee_role_admin_female);
			case COORDINATOR:
				return App.getContext().getString(R.string.translate_employee_role_coordinator_female);
			case EDUCATOR:
				return App.getContext().getString(R.string.translate_employee_role_educator_female);
			case EMPLOYEE:
				return App.getContext().getString(R.string.translate_employee_role_employee_female);
			case ND:
			default:
				return App.getContext().getString(R.string.translate_employee_role_not_specified);
		}
	}

    /**
     * Matching is exact and case-sensitive, so for example "Admin" parses to ND.
     */
    public static EmployeeRole parseEmployeeRole(String db_role){
		if (db_role == null){
			return EmployeeRole.ND;
		}
		switch(db_role){
			case "admin":
				return EmployeeRole.ADMIN;
			case "coordinator":
				return EmployeeRole.COORDINATOR;
			case "educator":
				return EmployeeRole.EDUCATOR;
			case "employee":
				return EmployeeRole.EMPLOYEE;
			default:
				return EmployeeRole.ND;
		}
	}

	/**
	 * ND maps to null, so saving an unset role stores no value.
	 */
	public static String getEmployeeRole_dbFormat(EmployeeRole role){
		switch(role){
			case ADMIN:
				return "admin";
			case COORDINATOR:
				return "coordinator";
			case EDUCATOR:
				return "educator";
			case EMPLOYEE:
				return "employee";
			default:
				return null;
		}
	}

	/**
	 * Orders roles by ordinal, with null ranking below every role. Two nulls, or the same constant
	 * twice, compare equal. For example, compare(EDUCATOR, ADMIN) is -1 because EDUCATOR's ordinal
	 * 2 is below ADMIN's 4.
	 */
	public static int compare(EmployeeRole role1, EmployeeRole role2){

        if (role1 == role2){
            return  0;
        }

		if (role1 == null){
			return  -1;
		}

		if (role2 == null){
			return  1;
		}

        if (role1.ordinal() == role2.ordinal()){
            return  0;
        }

        if (role1.ordinal() < role2.ordinal()){
            return  -1;
        }

        return  1;

    }
}
